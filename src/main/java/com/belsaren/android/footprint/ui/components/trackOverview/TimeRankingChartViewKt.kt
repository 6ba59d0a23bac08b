/*
 * Draws a bar chart of label/count pairs on a Canvas and turns a tap into the label of the bar
 * under it. The drawing object is built from the inputs, cached with remember, and invoked on
 * every draw pass. Two extension functions format numbers as short display strings.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

@Composable
fun TimeRankingChartView(
    timeData: List<Pair<String, Int>>,
    selectedIndex: Int,
    selectedLabel: String,
    highlightCount: Int,
    onItemClick: (String) -> Unit,
    modifier: Modifier,
) {
    // With empty data, maxValue falls back to 1.
    val maxValue = timeData.maxOfOrNull { it.second } ?: 1
    val minValue = timeData.minOfOrNull { it.second } ?: 0

    Box(modifier = modifier.padding(2.dp)) {
        // The drawer is rebuilt only when one of these five inputs changes, so recompositions with
        // the same data reuse it.
        val draw = remember(
            timeData,
            maxValue,
            selectedLabel,
            highlightCount,
            selectedIndex,
        ) {
            BarChartDrawer(
                timeData,
                maxValue,
                selectedLabel,
                highlightCount,
                selectedIndex,
            )
        }
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(timeData) {
                    detectTapGestures { offset ->
                        // 每个条目占用相同宽度，按点击位置换算出条目下标
                        val barWidth = (size.width - 40.dp.toPx()) / timeData.size.toFloat()
                        // Slots as BarChartDrawer lays them out: (width - 40dp) / n each, from
                        // 20dp + 4 px on. Keyed on the data, so a new range's bars are tapped.
                        val index = kotlin.math.floor((offset.x - 20.dp.toPx() - 4f) / barWidth).toInt()
                        // Taps in the padding or past the last bar produce an out-of-range index
                        // and are ignored. Because floor is used, a tap just left of the first
                        // slot gives -1 rather than 0; truncation with toInt would have given 0.
                        if (index in timeData.indices) {
                            onItemClick(timeData[index].first)
                        }
                    }
                }
        ) {
            // Runs the cached drawer against this DrawScope.
            draw(this)
        }
    }
}

/**
 * Uses the default locale, so the decimal separator may be a comma.
 */
fun Float.formatOneDecimal(): String = "%.1f".format(this)

fun Int.formatCount(): String {
    return when {
        // For example, 2_500_000 gives "2.5M" and 1_500 gives "1.5k"; values below 1000 are
        // printed unchanged.
        this >= 1000000 -> "${(this / 1000000f).formatOneDecimal()}M"
        this >= 1000 -> "${(this / 1000f).formatOneDecimal()}k"
        else -> toString()
    }
}
