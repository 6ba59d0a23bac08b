/*
 * Draws the land cells of worldLandBits as a flat grid of dots fitted to the canvas. Cells listed
 * in hiddenCells are painted with the theme highlight and the rest in translucent gray. The
 * renderer is itself the draw lambda, so it can be handed straight to a Canvas.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import kotlin.math.min
import theme.AppTheme

class GlobeDotRenderer(
    val hiddenCells: HashSet<Pair<Int, Int>>
) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) {
        val drawScope = scope
        val width = drawScope.size.width
        val height = drawScope.size.height
        val gridW = WORLD_GRID_W.toFloat()
        val gridH = WORLD_GRID_H.toFloat()

        // The smaller per-cell size keeps the whole grid inside the canvas. For example, a 1000 by
        // 400 canvas with a 200 by 100 grid gives min(5, 4) = 4, leaving 200 px of width split
        // evenly. Each dot's diameter is 70% of its cell.
        val cellSize = min(width / gridW, height / gridH)
        val dotRadius = cellSize * 0.7f

        // Center the grid, shifted up by 5% of the height
        val startX = (width - gridW * cellSize) / 2f
        val offsetStartY = (height - gridH * cellSize) / 2f
        val yOffsetRatio = -0.05f
        val startY = (height * yOffsetRatio) + offsetStartY

        for (y in 0 until gridH.toInt()) {
            for (x in 0 until gridW.toInt()) {
                // Bits are stored row-major, one per cell, so cell (x, y) is bit y * WORLD_GRID_W
                // + x.
                if (x in 0 until WORLD_GRID_W && y in 0 until WORLD_GRID_H && worldLandBits.get(y * WORLD_GRID_W + x)) {
                    // hiddenCells is keyed by (column, row), the same order as the loop indices.
                    val isHidden = hiddenCells.contains(Pair(x, y))
                    val dotColor = if (isHidden) AppTheme.highlight else Color.Gray.copy(alpha = 0.3f)

                    drawScope.drawCircle(
                        color = dotColor,
                        radius = dotRadius / 2f,
                        center = Offset(startX + x * cellSize + cellSize / 2f, startY + y * cellSize + cellSize / 2f)
                    )
                }
            }
        }
    }

}
