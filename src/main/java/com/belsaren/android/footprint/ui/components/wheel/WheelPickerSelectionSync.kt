/*
 * Keeps the selected index in step with scrolling. A snapshot flow recomputes which visible row's
 * centre is closest to the viewport centre, clamps it to the current list, and drops repeats. It
 * then stores the index and reports it, with its item, to the latest callback. The list and
 * callback are read through State, so newer values apply without restarting collection.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlin.math.abs

/**
 * 滚动驱动 selectedIndex：监听 layoutInfo 中可见条目的变化，
 * 算出距可视区域中心最近的条目索引。
 *
 * 钳到合法范围后 distinctUntilChanged，再下发。
 */
internal class WheelPickerSelectionSync(
    private val lazyListState: LazyListState,
    private val clampedInitialIndex: Int,
    private val currentItems: State<List<Any?>>,
    private val selectedIndex: MutableIntState,
    private val currentOnItemSelected: State<(Int, Any?) -> Unit>
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        snapshotFlow { visibleCenterIndex(lazyListState, clampedInitialIndex) }
            .map { it.coerceIn(0, currentItems.value.lastIndex) }
            .distinctUntilChanged()
            .collect { index ->
                selectedIndex.intValue = index
                currentOnItemSelected.value(index, currentItems.value[index])
            }
    }

    private fun visibleCenterIndex(lazyListState: LazyListState, fallback: Int): Int {
        val layout = lazyListState.layoutInfo
        val visibleItems = layout.visibleItemsInfo
        // Before the first layout no rows are visible, so the clamped initial index is used.
        if (visibleItems.isEmpty()) return fallback
        val viewportCenter = (layout.viewportStartOffset + layout.viewportEndOffset) / 2f
        // On a tie, minByOrNull keeps the first visible row found.
        return visibleItems.minByOrNull { item ->
            val itemCenter = item.offset + item.size / 2f
            abs(itemCenter - viewportCenter)
        }?.index ?: fallback
    }
}
