/*
 * Draws a generic vertical wheel: a LazyColumn five rows tall, padded by two rows above and below
 * so that the first visible item sits in the middle slot. Snap flinging keeps rows aligned to row
 * boundaries. The caller's selectedIndex drives the scroll position. Each time scrolling comes to
 * rest, the first visible item is reported through onSelectedIndexChange together with its value.
 * WheelColumnContent emits the rows and shares the list state and a local selected-index holder
 * that the rows use for colouring.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.flow.filter

@Composable
fun <T> WheelPicker(
    items: List<T>,
    selectedIndex: Int,
    itemHeight: Dp,
    selectedTextColor: Color,
    textColor: Color,
    labelForItem: (T) -> String,
    onSelectedIndexChange: (Int, T) -> Unit,
    modifier: Modifier = Modifier,
) {
    // With an empty list nothing is drawn and the callback never fires.
    if (items.isEmpty()) return

    val density = LocalDensity.current
    // Rows compare pixel offsets from the list layout, so the row height is converted to pixels
    // once here.
    val itemHeightPx = with(density) { itemHeight.toPx() }
    val coroutineScope = rememberCoroutineScope()

    // The collector below is keyed only on listState and never restarts. These wrappers let it see
    // the latest items and callback.
    val currentItems by rememberUpdatedState(items)
    val currentOnItemSelected by rememberUpdatedState(onSelectedIndexChange)

    // Clamps the caller's index into the list. For example, 15 with 12 items becomes 11, and -1
    // becomes 0.
    val safeInitialIndex = selectedIndex.coerceIn(0, items.lastIndex)
    val listState = rememberLazyListState(initialFirstVisibleItemIndex = safeInitialIndex)
    val flingBehavior = rememberSnapFlingBehavior(listState)

    // This holder drives row colouring only. It is set by the two effects below, not by the caller
    // directly.
    val selectedIndexState = remember { mutableIntStateOf(safeInitialIndex) }

    // When the caller changes the index or the list, the wheel jumps to the new row without
    // animation.
    LaunchedEffect(selectedIndex, items) {
        selectedIndexState.intValue = safeInitialIndex
        listState.scrollToItem(safeInitialIndex)
    }

    LaunchedEffect(listState) {
        // snapshotFlow emits the current value first, so the idle state at start also produces a
        // report of the initial row. After that, every end of a scroll or fling produces a report.
        snapshotFlow { listState.isScrollInProgress }
            .filter { it.not() }
            .collect {
                // The coercion guards against a list that shrank while the scroll was settling.
                val centeredIndex = listState.firstVisibleItemIndex.coerceIn(0, currentItems.lastIndex)
                selectedIndexState.intValue = centeredIndex
                currentOnItemSelected(centeredIndex, currentItems[centeredIndex])
            }
    }

    // Five rows tall, so 44.dp rows give 220.dp, which matches the wheel area height in both
    // sheets.
    Box(
        modifier = modifier
            .height(itemHeight.times(5))
            .fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // Two rows of padding at each end let the first and last items scroll into the middle
        // slot.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(vertical = itemHeight.times(2)),
            horizontalAlignment = Alignment.CenterHorizontally,
            flingBehavior = flingBehavior,
        ) {
            WheelColumnContent(
                items = items,
                itemHeight = itemHeight,
                listState = listState,
                itemHeightPx = itemHeightPx,
                coroutineScope = coroutineScope,
                textProvider = labelForItem,
                textColor = textColor,
                selectedTextColor = selectedTextColor,
                selectedIndexState = selectedIndexState,
            ).invoke(this)
        }
    }
}
