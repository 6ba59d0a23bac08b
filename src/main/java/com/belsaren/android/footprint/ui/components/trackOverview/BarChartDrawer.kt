/*
 * Draws a bar chart into a Compose DrawScope, one bar per label-value pair scaled against a fixed
 * maximum, with grid lines, value labels and formatted x-axis labels; the class is itself the draw
 * lambda.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Paint
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.unit.dp
import theme.ThemeColors

/**
 * initialRegion is the value that fills the full plot height, idCounter picks the highlighted bar
 * by its label, and initialRegionGen selects the x-label format.
 */
internal class BarChartDrawer(private val name: List<Pair<String, Int>>, private val initialRegion: Int, private val idCounter: String, private val idIncrement: Int, private val initialRegionGen: Int) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        val padTop = drawScope.size.height - drawScope.run { 60.dp.toPx() }; val padR = drawScope.size.width - drawScope.run { 40.dp.toPx() }; val singleNoted = padR / name.size; val a = drawScope.run { 12.dp.toPx() }; val cos = initialRegion
        // Six lines split the plot into fifths from the top; labels use integer division, so with
        // initialRegion 100 the line at s=1 reads 100*4/5 = 80.
        for (s in 0..5) { val startFeatureTrail = a + s * padTop / 5; val bottomCameraRotation = cos * (5 - s) / 5
            drawScope.drawLine(Color.White.copy(0.2f), Offset(a, startFeatureTrail), Offset(a + padR, startFeatureTrail), drawScope.run { 1.dp.toPx() })
            // The bottom line, value zero, gets no label.
            if (s < 5) drawScope.drawContext.canvas.nativeCanvas.drawText(bottomCameraRotation.formatCount(), 5f, startFeatureTrail + 8f, Paint().also { v -> v.color = -0x1; v.textSize = 24f; v.isAntiAlias = true })
        }
        val bottomGround = 4f; val bottomGroundPx = drawScope.run { 20.dp.toPx() } + bottomGround
        // Each bar is centred in its slot at 80% of the slot width, and its height is its share of
        // initialRegion: 50 against 100 fills half of padTop, rising from the baseline at
        // bottomGroundPx + padTop.
        name.forEachIndexed { i, (k, v) -> val accuracyFiltered = idCounter == k; val iX = i * singleNoted + bottomGroundPx + singleNoted * 0.1f; val width = singleNoted * 0.8f; val hScaled = v.toInt().toFloat() / cos * padTop; val yH = bottomGroundPx + padTop - hScaled
            drawScope.drawRoundRect(if (accuracyFiltered) ThemeColors.barColor else ThemeColors.barColor.copy(0.8f), Offset(iX, yH), Size(width, hScaled), CornerRadius(drawScope.run { bottomGround.dp.toPx() }))
            if (accuracyFiltered && idIncrement > 0) drawScope.drawContext.canvas.nativeCanvas.drawText(idIncrement.formatCount(), iX + width / 2, yH - 10f, Paint().also { w -> w.color = -0x1; w.textSize = 28f; w.textAlign = Paint.Align.CENTER; w.isAntiAlias = true })
            // Mode 0 shows only even, zero-padded day parts of three-part keys ("x-y-08" gives
            // "08", "x-y-07" nothing); mode 1 turns two-part keys into a month label ("x-03" gives
            // "3月"); otherwise the key prints unchanged.
            drawScope.drawContext.canvas.nativeCanvas.drawText(when (initialRegionGen) { 0 -> { val f = k.split("-"); if (f.size == 3) { val day = f[2].toIntOrNull() ?: 1; if (day % 2 == 0) day.toString().padStart(2, '0') else "" } else k }; 1 -> { val f = k.split("-"); if (f.size == 2) "${f[1].toIntOrNull() ?: 1}月" else k }; else -> k }, iX + width / 2, bottomGroundPx + padTop + 30f, Paint().also { w -> w.color = -0x1; w.textSize = 24f; w.textAlign = Paint.Align.CENTER; w.isAntiAlias = true })
        }
    }
}
