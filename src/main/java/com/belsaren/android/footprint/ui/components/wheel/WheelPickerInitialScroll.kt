/*
 * Scrolls the wheel list once to the starting row, clamping the requested index to the list bounds
 * and skipping the scroll when the shared selected index already points there.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.CoroutineScope

/**
 * 把 list 定位到钳制后的 initialIndex —— 仅当 selectedIndex 与其不同时执行。
 */
internal class WheelPickerInitialScroll(
    private val initialIndex: Int,
    private val items: List<Any?>,
    private val lazyListState: LazyListState,
    private val selectedIndex: MutableIntState
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // Expects a non-empty list, since an empty one has lastIndex -1 and coerceIn then throws.
        val targetIndex = initialIndex.coerceIn(0, items.lastIndex)
        if (selectedIndex.intValue != targetIndex) {
            lazyListState.scrollToItem(targetIndex)
        }
    }
}
