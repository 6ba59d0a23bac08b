/*
 * Lays out and draws a treemap of cities, one colored tile per city. The composable reads the
 * pixel size from the enclosing constraints and falls back to 400×300 when a size is unspecified.
 * If either side is not positive, it shows a gray message instead. Otherwise it computes the tile
 * list once per change of cities or size, using subdivideArea with the palette, then a Canvas
 * draws those cached tiles. Each tile gets a fill, a thin border and, when there is room, the city
 * name over its visit count.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.min

/**
 * Built with the density, cities, measurer and palette it needs, then invoked inside a
 * BoxWithConstraints so it can read that box's maxWidth and maxHeight.
 */
public class CityTreeMapContent
public constructor(
    private val density: Density,
    private val displayCities: List<CityDataItem>,
    private val textMeasurer: TextMeasurer,
    private val colorPalette: List<Color>
) {
    @Composable
    public operator fun invoke(boxScope: BoxWithConstraintsScope) {
        // Fall back to a default size when the constraint is unspecified
        val width = if (boxScope.maxWidth != Dp.Unspecified) {
            // Converts the Dp constraint to pixels with the stored density, so tile geometry is in
            // pixel units.
            with(density) { boxScope.maxWidth.toPx() }
        } else {
            400f
        }
        val height = if (boxScope.maxHeight != Dp.Unspecified) {
            with(density) { boxScope.maxHeight.toPx() }
        } else {
            300f
        }
        // Catches a collapsed or zero-sized box and returns early, so no layout or Canvas runs for
        // it.
        if (width <= 0f || height <= 0f) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = "视图尺寸无效",
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            }
            return
        }
        // Keyed only on displayCities, width and height, so recomposition at the same size reuses
        // the computed tiles.
        val positionedRects = remember(displayCities, width, height) {
            if (displayCities.isEmpty()) {
                emptyList<TreeMapRect>()
            } else {
                val total = displayCities.sumOf { it.visitCount }
                val result = ArrayList<TreeMapRect>()
                // subdivideArea gets a fresh ArrayList copy, not displayCities itself, plus the
                // full view rectangle, and appends the tiles to result.
                subdivideArea(
                    ArrayList(displayCities),
                    Rect(0f, 0f, width, height),
                    colorPalette,
                    result
                )
                result
            }
        }
        Canvas(
            modifier = Modifier.fillMaxSize(),
            onDraw = {
                drawTiles(
                    tiles = positionedRects,
                    textMeasurer = textMeasurer,
                    density = this@CityTreeMapContent.density,
                    drawScope = this
                )
            }
        )
    }

    private fun drawTiles(
        tiles: List<TreeMapRect>,
        textMeasurer: TextMeasurer,
        density: Density,
        drawScope: DrawScope
    ) {
        for (tile in tiles) {
            val tileSize = tile.rect.size
            val tileRect = tile.rect
            // Tiles with empty, infinite or NaN sizes are skipped before any drawing, because they
            // would give meaningless rectangles and centering math.
            if (tileSize.width <= 0f || tileSize.height <= 0f) {
                continue
            }
            if (tileSize.width.isInfinite() || tileSize.width.isNaN()) {
                continue
            }
            if (tileSize.height.isInfinite() || tileSize.height.isNaN()) {
                continue
            }
            drawScope.drawRect(
                color = tile.color,
                topLeft = tileRect.topLeft,
                size = tileSize
            )
            // Outlines the tile with a 1dp, 30%-alpha black stroke so neighboring tiles with
            // similar colors stay distinct.
            drawScope.drawRect(
                color = Color.Black.copy(alpha = 0.3f),
                topLeft = tileRect.topLeft,
                size = tileSize,
                style = Stroke(
                    width = with(drawScope) { 1.dp.toPx() }
                )
            )
            val width = tileRect.width
            val height = tileRect.height
            // The size is taken in pixels and clamped to 8–24 before conversion to sp. Example: a
            // 200×60 px tile gives min(25, 20) = 20 px, which is 10 sp at density 2.
            val fontSize = with(density) {
                min(width / 8f, height / 3f).coerceIn(8f, 24f).toSp()
            }
            // Small tiles below 40×20 px keep their fill and border but get no text.
            if (width < 40f || height < 20f) {
                continue
            }
            val label = tile.city.name
            val mainTextStyle = TextStyle(
                color = Color.White,
                fontSize = fontSize,
                fontWeight = FontWeight.Bold
            )
            val day = "${tile.city.visitCount}天"
            val subTextStyle = TextStyle(
                color = Color.White.copy(alpha = 0.9f),
                fontSize = fontSize * 0.7f,
                fontWeight = FontWeight.Normal
            )
            // Measuring gives the pixel width, height and first baseline used to decide fit and to
            // center the two lines.
            val mainTextLayout = textMeasurer.measure(AnnotatedString(label), mainTextStyle)
            val subTextLayout = textMeasurer.measure(AnnotatedString(day), subTextStyle)
            val padding = 4f
            // The block is name height plus count height plus 4 px. It is dropped when it is
            // taller than the tile or the name is wider than it.
            val totalContentHeight = mainTextLayout.size.height + subTextLayout.size.height + padding
            if (totalContentHeight > height || mainTextLayout.size.width > width) {
                continue
            }
            // Centers each line horizontally. Example: a 200 px wide tile and an 80 px label start
            // at left + 60.
            val mainTextStartX = tileRect.left + (width - mainTextLayout.size.width) / 2f
            val mainTextStartY = tileRect.top + (height - totalContentHeight) / 2f
            val subTextStartX = tileRect.left + (width - subTextLayout.size.width) / 2f
            val subTextStartY = mainTextStartY + mainTextLayout.size.height + padding
            val canvas = drawScope.drawContext.canvas
            // The native drawText takes a baseline y, so the measured firstBaseline is added to
            // the line's top.
            canvas.nativeCanvas.drawText(
                label,
                mainTextStartX,
                mainTextStartY + mainTextLayout.firstBaseline,
                Paint().apply {
                    color = Color.White.toArgb()
                    textSize = with(density) { fontSize.toPx() }
                    isAntiAlias = true
                    typeface = Typeface.DEFAULT_BOLD
                }
            )
            canvas.nativeCanvas.drawText(
                day,
                subTextStartX,
                subTextStartY + subTextLayout.firstBaseline,
                Paint().apply {
                    color = Color.White.copy(alpha = 0.9f).toArgb()
                    // Uses 0.7× the main size, matching the subTextStyle used when measuring.
                    textSize = with(density) { subTextStyle.fontSize.toPx() }
                    isAntiAlias = true
                    typeface = Typeface.DEFAULT
                }
            )
        }
    }
}
