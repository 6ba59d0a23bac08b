/*
 * Paints a day timeline as diagonal hatching whose colour changes along x, for use as a DrawScope
 * callback. Entries are sorted by start, and their seconds after dayStartSec are mapped onto the
 * width over an 86400-second day. Gaps between and after entries become pale accent segments. Each
 * segment is clipped to its own column and hatched across the full width, so the stripes stay
 * aligned between segments.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import android.graphics.Color as AndroidColor
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.components.mapScreen.TripEntry
import theme.ThemeColors
import theme.ThemeConfig
import transport.LineColors

// ────────────────────────────────────────────────────────────
// 时间轴斜线 Canvas 绘制
// ────────────────────────────────────────────────────────────
// 段：起止横坐标与斜线颜色（Stay / Move 段用各自颜色，空隙段用浅色）：HatchSegment（HatchSegment.kt）

class StayDurationHatchDrawer(
    private val entries: List<TripEntry>,
    private val palette: ThemeConfig,
    private val dayStartSec: Long,
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = with(scope) {
        val w = size.width
        val h = size.height
        val stripeColor = palette.accent.copy(alpha = 0.07f)
        val stepPx = 8.dp.toPx()

        // 第一步：构建段列表（条目之间及末尾的空隙用浅色段补齐）
        val segs = mutableListOf<HatchSegment>()
        // Pixel right edge of everything emitted so far; gap segments are measured from here.
        var cursor = 0f
        for (e in entries.sortedBy { entry ->
            if (entry is TripEntry.Stay) entry.point.enterSec
            else (entry as TripEntry.Move).startSec
        }) {
            // Stay 和 Move 均使用各自存储值计算像素宽度
            val (startSec, endSec) = when (e) {
                is TripEntry.Stay -> e.point.enterSec to e.point.leaveSec
                is TripEntry.Move -> e.startSec to e.endSec
            }
            // With w = 864, an entry 21600 to 43200 s after dayStartSec maps to x 216 to 432;
            // times outside the day clamp to the edges.
            val s = (startSec - dayStartSec).coerceIn(0L, 86400L)
            val en = (endSec - dayStartSec).coerceIn(0L, 86400L)
            // Zero-length entries, and entries wholly outside the day whose ends clamp to the same
            // edge, are skipped.
            if (en <= s) continue
            val x1 = s.toFloat() / 86400f * w
            val x2 = en.toFloat() / 86400f * w
            if (cursor < x1) segs += HatchSegment(
                cursor,
                x1,
                palette.accent.copy(alpha = 0.07f)
            )
            segs += HatchSegment(
                startX = x1,
                endX = x2,
                color = when (e) {
                    is TripEntry.Stay -> ThemeColors.stayColor.copy(alpha = 0.35f)
                    is TripEntry.Move -> try {
                        val c = AndroidColor.parseColor(
                            LineColors.colorFor(e.transportMode, "#FF0000")
                        )
                        Color(c).copy(alpha = 0.35f)
                    } catch (_: Exception) {
                        // Reached when parseColor cannot parse the colour string returned for the
                        // mode.
                        palette.accent.copy(alpha = 0.12f)
                    }
                },
            )
            // maxOf keeps the cursor from moving back when an entry ends inside an earlier one, so
            // overlaps add no gap segment.
            cursor = maxOf(cursor, x2)
        }
        if (cursor < w) segs += HatchSegment(cursor, w, stripeColor)

        // 第二步：每段独立裁剪后绘制斜线
        segs.forEach { seg ->
            val clipPath = Path().also {
                it.addRect(Rect(seg.startX, 0f, seg.endX, h))
            }
            clipPath(clipPath) {
                // Each line rises at 45° from (d, h) to (d + h, 0); starting at -h lets a line
                // reach the bottom-left corner.
                for (d in -(h.toInt())..w.toInt() step stepPx.toInt()) {
                    drawLine(
                        color = seg.color,
                        start = Offset(d.toFloat(), h),
                        end = Offset(d.toFloat() + h, 0f),
                        strokeWidth = 1.2.dp.toPx(),
                    )
                }
            }
        }
    }
}
