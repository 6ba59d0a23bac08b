/*
 * Draws a rounded day-timeline bar and a progress dot as a DrawScope callback. Inside a rounded
 * clip it layers a faint accent base, full-width diagonal stripes, one solid block per entry
 * placed by its seconds from dayStartSec across an 86400-second day, and white dividers on top.
 * The dot is drawn after the clip closes. RealmAnyValueFunction is separate: it writes the object
 * held by a RealmAny into one fixed Realm property.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import android.graphics.Color as AndroidColor
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny
import theme.ThemeColors
import theme.ThemeConfig
import transport.LineColors

// ────────────────────────────────────────────────────────────
// 时间轴 Canvas 绘制
// ────────────────────────────────────────────────────────────
class TimelineCanvasFunction(
    private val palette: ThemeConfig,
    private val entries: List<TripEntry>,
    private val dayStartSec: Long,
    private val progressState: MutableFloatState,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = with(scope) {
        val w = size.width
        val h = size.height
        val r = 7.dp.toPx()
        val clipPath = Path().also {
            it.addRoundRect(RoundRect(0f, 0f, w, h, CornerRadius(r, r)))
        }
        clipPath(clipPath) {
            // 底色
            drawRect(palette.accent.copy(alpha = 0.10f))

            // 斜纹（覆盖整个画布）
            val stripeStep = 8.dp.toPx()
            run {
                val total = w.toInt()
                val startX = -h.toInt()
                val step = stripeStep.toInt()
                // Stripes run at 45° from (i, h) to (i + h, 0); starting at -h lets them reach the
                // bottom-left corner.
                for (i in startX..total step step) {
                    drawLine(
                        color = palette.accent.copy(alpha = 0.08f),
                        start = Offset(i.toFloat(), h),
                        end = Offset(i.toFloat() + h, 0f),
                        strokeWidth = 1.2.dp.toPx(),
                    )
                }
            }

            // 活动色块
            entries.forEach { e ->
                // Stay 和 Move 均使用各自存储值计算宽度
                val (startSec, endSec) = when (e) {
                    is TripEntry.Stay -> e.point.enterSec to e.point.leaveSec
                    is TripEntry.Move -> e.startSec to e.endSec
                }
                // Entries are not sorted, so overlapping blocks are painted in list order and the
                // later one wins. With w = 1000, a Move from 3600 to 7200 s after dayStartSec
                // gives x1 ≈ 41.7 and width ≈ 41.7.
                val s = (startSec - dayStartSec).coerceIn(0L, 86400L)
                val en = (endSec - dayStartSec).coerceIn(0L, 86400L)
                // Zero-length entries and those wholly outside the day clamp to equal ends and are
                // skipped.
                if (en <= s) return@forEach
                val x1 = s.toFloat() / 86400f * w
                val width = (en - s).toFloat() / 86400f * w
                val color = when (e) {
                    is TripEntry.Stay -> ThemeColors.stayColor
                    is TripEntry.Move -> try {
                        val c = AndroidColor.parseColor(
                            LineColors.colorFor(e.transportMode, "#FF0000")
                        )
                        Color(c)
                    } catch (_: Exception) {
                        // Used when the colour string returned for the mode fails to parse.
                        palette.accent.copy(alpha = 0.40f)
                    }
                }
                drawRect(color, Offset(x1, 0f), Size(width, h))
            }

            // 分割线（必须在色块之后绘制，才能叠加在色块上方）
            listOf(0.083f, 0.25f, 0.5f).forEach { fr ->
                val x = w * fr
                // On the 24-hour scale, 0.25 and 0.5 fall 6 and 12 hours after dayStartSec, and
                // 0.083 about two hours in.
                drawLine(
                    color = Color.White.copy(alpha = 0.30f),
                    start = Offset(x, 0f),
                    end = Offset(x, h),
                    strokeWidth = 1.dp.toPx()
                )
            }
        }

        // 进度指针光点（在裁剪区域外绘制）
        val px = progressState.floatValue * w
        // The progress value is not clamped, so values outside 0 to 1 put the dot past an edge.
        // Because it is drawn outside the clip, the rounded corners never cut it.
        drawCircle(Color.White, 4.dp.toPx(), Offset(px, h / 2))
    }
}

// 以固定的对象引用、属性键、更新策略与缓存，把传入的 RealmAny 所指的对象写入该属性
class RealmAnyValueFunction(
    private val obj: RealmObjectReference<*>,
    private val propertyKey: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Any? {
    /**
     * Converts the value with asRealmObject, wraps the stored key in PropertyKey, and returns the
     * result of setObjectByKey called with the fixed object, policy and cache.
     */
    override fun invoke(value: RealmAny): Any? =
        RealmObjectHelper.setObjectByKey(obj, PropertyKey(propertyKey), value.asRealmObject(BaseRealmObject::class), updatePolicy, cache)
}
