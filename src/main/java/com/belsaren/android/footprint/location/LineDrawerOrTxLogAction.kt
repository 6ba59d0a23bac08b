/*
 * Wraps two unrelated callbacks in one function object whose mode is fixed by the public
 * constructor used: one logs a transmit position, the other draws a vertical progress marker on a
 * Compose canvas.
 */
package com.belsaren.android.footprint.location

import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

// 两用回调：type 0 记录发送日志，type 1 在画布上按进度绘制竖线
class LineDrawerOrTxLogAction private constructor(
    private val type: Int,
    private val pos: Long,
    private val target: Any
) : (Any?) -> Unit {

    constructor(color: Long, progress: MutableFloatState) : this(1, color, progress)

    constructor(m: FusedLocationManager, pos: Long) : this(0, pos, m)

    override fun invoke(arg: Any?) {
        when (type) {
            0 -> (target as FusedLocationManager).manager.writeLogAsync("FA: TX T=" + pos)

            else -> {
                val scope = arg as DrawScope
                // Progress is a fraction of the width, so 0.25 on a 400px canvas gives x=100; the
                // line runs from 32dp down to the bottom edge, with pos reused as the packed color
                // bits.
                val x = (target as MutableFloatState).floatValue * scope.size.width
                with(scope) {
                    drawLine(
                        color = Color(pos.toULong()).copy(alpha = 0.6f),
                        start = Offset(x, 32.dp.toPx()),
                        end = Offset(x, size.height),
                        strokeWidth = 2.dp.toPx(),
                        cap = StrokeCap.Round
                    )
                }
            }
        }
    }

}
