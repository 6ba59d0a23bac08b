/*
 * Maps each track point to a world-grid cell and draws the set of cells as a pixel map on a black
 * Canvas. Both the set and the renderer are remembered, so they are rebuilt only when trackPoints
 * or the resulting set changes.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import geo.TrackPoint

/**
 * 在 Canvas 中绘制像素风世界地图
 */
@Composable
fun PixelWorldMap (trackPoints:List<TrackPoint>, modifier: Modifier) {

    // 提取足迹像素点的 Set，用于极速 O(1) 碰撞检测
    val cellIndexSet = remember(trackPoints) {
        // A hash set merges points that fall in the same cell, so each cell is stored once.
        val set = hashSetOf<Int>()
        trackPoints.forEach {
            // The renderer later decodes this index as column = index % WORLD_GRID_W and row =
            // index / WORLD_GRID_W. For example, if the width were 100, index 250 would become
            // (50, 2).
            val index = ButtonRow.cellIndex(it.latitude, it.longitude)
            set.add(index)
        }
        set
    }

    // 绘制像素化世界地图
    val pixelDrawer = remember(cellIndexSet) { GlobeDotRenderer(HashSet(cellIndexSet.map { Pair(it % WORLD_GRID_W, it / WORLD_GRID_W) })) }
    Canvas(
        modifier = modifier.background(Color.Black),
        onDraw = pixelDrawer
    )
}
