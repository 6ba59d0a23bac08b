/*
 * Builds a treemap of city visit counts, or shows a centered gray placeholder text when there are
 * no cities. CityTreeMapView sorts cities by visit count, keeps the first topCount and passes them
 * with a 13-color palette to CityTreeMapContent inside a BoxWithConstraints. subdivideArea
 * recursively cuts a rectangle into two parts sized by the visit totals of two groups. Each city
 * gets one TreeMapRect in a shared result list, and the list's size picks that city's color.
 * toCityCounts turns name and count pairs into the CityDataItem list the view takes.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.sp

@Composable
fun CityTreeMapView(cityLabels: ArrayList<CityDataItem>, modifier: Modifier, topCount: Int) {
    // The early return after the placeholder means the sorting and layout below run only with at
    // least one city.
    if (cityLabels.isEmpty()) {
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(text = "暂无城市数据", color = Color.Gray, fontSize = 14.sp)
        }
        return
    }

    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current

    val gradientColors = listOf(
        Color(0xFF4D1214L), Color(0xFF6F1A1DL), Color(0xFF8B1E22L),
        Color(0xFFA12227L), Color(0xFF9A2555L), Color(0xFFD92D34L),
        Color(0xFFCC3F57L), Color(0xFFE85A5AL), Color(0xFFEA5151L),
        Color(0xFFFF7853L), Color(0xFFEF7676L), Color(0xFFF49C9CL),
        Color(0xFFFFAE57L)
    )
    // The descending sort makes take keep the most-visited cities. A topCount above the list size
    // keeps them all, and a negative one makes take throw.
    val sorted = cityLabels.sortedByDescending { it.visitCount }
    val displayCities = sorted.take(topCount)

    BoxWithConstraints(modifier = modifier) {
        CityTreeMapContent(density, displayCities, textMeasurer, gradientColors).invoke(this)
    }
}

/**
 * Appends one rectangle per city to result in depth-first order, left group before right. Colors
 * come from result's size when each rectangle is added, so they cycle across the whole recursion
 * rather than restarting in each call.
 */
internal fun subdivideArea(
    cities: ArrayList<CityDataItem>,
    bounds: Rect,
    gradientColors: List<Color>,
    result: ArrayList<TreeMapRect>
) {
    if (cities.isEmpty()) return
    val resultIndex = result.size

    if (cities.size == 1) {
        val city = cities.first()
        // A single city fills the whole bounds. With the 13-color palette, a city added when
        // result already holds 13 rectangles wraps back to the first color.
        val color = gradientColors[resultIndex % gradientColors.size]
        result.add(TreeMapRect(city, bounds, color))
        return
    }

    val totalValue = cities.sumOf { it.visitCount }.toDouble()
    // Cutting across the longer side keeps the pieces closer to square.
    val isHorizontalSplit = bounds.width > bounds.height
    val sorted = cities.sortedByDescending { it.visitCount }

    // 寻找使两组总和最接近的切分位置
    var bestSplitIndex = 1
    var bestRatio = Double.MAX_VALUE
    // Keeps the cut after the i largest cities whose larger-to-smaller sum ratio is lowest. For
    // counts 8, 1, 1, cutting at 1 gives 8/2 = 4 and cutting at 2 gives 9/1 = 9, so index 1 wins.
    for (i in 1 until sorted.size) {
        val leftSum = sorted.take(i).sumOf { it.visitCount }.toDouble()
        val rightSum = totalValue - leftSum
        val ratio = maxOf(leftSum, rightSum) / minOf(leftSum, rightSum)
        if (ratio < bestRatio) {
            bestRatio = ratio
            bestSplitIndex = i
        }
    }

    val leftGroup = ArrayList(sorted.take(bestSplitIndex))
    val rightGroup = ArrayList(sorted.drop(bestSplitIndex))

    // 无法分组时按纵向均分
    if (leftGroup.isEmpty() || rightGroup.isEmpty()) {
        cities.forEachIndexed { idx, city ->
            val color = gradientColors[(result.size + idx) % gradientColors.size]
            val rect = Rect(
                bounds.left,
                bounds.top + bounds.height * idx / cities.size,
                bounds.right,
                bounds.top + bounds.height * (idx + 1) / cities.size
            )
            result.add(TreeMapRect(city, rect, color))
        }
        return
    }

    val leftSum = leftGroup.sumOf { it.visitCount }.toDouble()
    // Clamping stops one group from shrinking the other to a sliver. Counts 19 and 1 give 0.95,
    // which becomes 0.9.
    val ratio = (leftSum / totalValue).toFloat().coerceIn(0.1f, 0.9f)

    val leftBounds: Rect
    val rightBounds: Rect
    if (isHorizontalSplit) {
        val splitX = bounds.width * ratio
        leftBounds = Rect(bounds.left, bounds.top, bounds.left + splitX, bounds.bottom)
        rightBounds = Rect(bounds.left + splitX, bounds.top, bounds.right, bounds.bottom)
    } else {
        val splitY = bounds.height * ratio
        leftBounds = Rect(bounds.left, bounds.top, bounds.right, bounds.top + splitY)
        rightBounds = Rect(bounds.left, bounds.top + splitY, bounds.right, bounds.bottom)
    }

    // 切分后区域无效时，按切分方向均分
    if (leftBounds.width <= 0f || leftBounds.height <= 0f || rightBounds.width <= 0f || rightBounds.height <= 0f) {
        cities.forEachIndexed { idx, city ->
            val color = gradientColors[(result.size + idx) % gradientColors.size]
            val rect = if (isHorizontalSplit) {
                Rect(
                    bounds.left + bounds.width * idx / cities.size,
                    bounds.top,
                    bounds.left + bounds.width * (idx + 1) / cities.size,
                    bounds.bottom
                )
            } else {
                Rect(
                    bounds.left,
                    bounds.top + bounds.height * idx / cities.size,
                    bounds.right,
                    bounds.top + bounds.height * (idx + 1) / cities.size
                )
            }
            result.add(TreeMapRect(city, rect, color))
        }
        return
    }

    // The left group, holding the larger counts, fills the earlier result slots and colors.
    subdivideArea(leftGroup, leftBounds, gradientColors, result)
    subdivideArea(rightGroup, rightBounds, gradientColors, result)
}

fun List<Pair<String, Int>>.toCityCounts(): ArrayList<CityDataItem> {
    // Capacity is preset to the pair count, and pair order is kept.
    val destination = ArrayList<CityDataItem>(size)
    for (item in this) {
        destination.add(CityDataItem(item.first, item.second))
    }
    return destination
}
