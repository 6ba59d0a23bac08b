/*
 * Builds the rows of a wheel's LazyColumn. WheelColumnContent is a function object over
 * LazyListScope that emits one row per item, and WheelColumnItem draws each row. Each row reads
 * the shared list layout to measure how far it sits from the viewport centre. That distance drives
 * the text size, from 16sp to 28sp, and a colour blend from gray toward the normal or selected
 * colour. Tapping a row animates it to the first visible position, and WheelPicker's two-row top
 * padding puts that position in the middle slot.
 */
package com.belsaren.android.footprint.ui.components.wheel

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.lerp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Being a data class over (LazyListScope) -> Unit, this can be passed wherever a LazyColumn
 * content lambda is expected. All its fields come straight from WheelPicker.
 */
data class WheelColumnContent<T>(
    val items: List<T>,
    val itemHeight: Dp,
    val listState: LazyListState,
    val itemHeightPx: Float,
    val coroutineScope: CoroutineScope,
    val textProvider: (T) -> String,
    val textColor: Color,
    val selectedTextColor: Color,
    val selectedIndexState: MutableIntState,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // With key = null, rows are identified by position, and a single null contentType treats
        // every row as the same kind.
        scope.items(
            count = items.size,
            key = null,
            contentType = { null },
            itemContent = { index ->
                WheelColumnItem(
                    items = items,
                    itemHeight = itemHeight,
                    listState = listState,
                    itemHeightPx = itemHeightPx,
                    coroutineScope = coroutineScope,
                    textProvider = textProvider,
                    textColor = textColor,
                    selectedTextColor = selectedTextColor,
                    selectedIndexState = selectedIndexState,
                ).invoke(this, index, items[index])
            },
        )
    }
}

/**
 * Holds the same state as WheelColumnContent and is built again for every row on each composition
 * of that row.
 */
private data class WheelColumnItem<T>(
    val items: List<T>,
    val itemHeight: Dp,
    val listState: LazyListState,
    val itemHeightPx: Float,
    val coroutineScope: CoroutineScope,
    val textProvider: (T) -> String,
    val textColor: Color,
    val selectedTextColor: Color,
    val selectedIndexState: MutableIntState,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
        item: T,
    ) {
        // A row that is not currently laid out has no offset and is treated as a full row away
        // from the centre.
        val itemOffset = listState.layoutInfo.visibleItemsInfo
            .firstOrNull { it.index == index }
            ?.offset
        // This is the offset a row would have if it were exactly centred. For example, with a
        // start offset of 0, a viewport height of 660px and rows of 132px, it is 0 + 330 - 66 =
        // 264.
        val centerOffset = listState.layoutInfo.viewportStartOffset +
                (listState.layoutInfo.viewportSize.height / 2) -
                (itemHeightPx / 2)
        // This gives the fraction used twice below. At distance 0 the fraction is 1, which means
        // 28sp and the full target colour. Half a row away (66 of 132px), it is 0.5, which means
        // 22sp. A full row or more away, it is 0, which means 16sp and gray.
        val distance = if (itemOffset == null) itemHeightPx else abs(itemOffset - centerOffset)
        // The selected colour follows selectedIndexState, which WheelPicker updates only when
        // scrolling stops. While moving, rows near the centre brighten toward textColor.
        val isSelected = selectedIndexState.intValue == index

        Box(
            modifier = with(scope) { Modifier.fillParentMaxWidth() }
                .height(itemHeight)
                .clickable {
                    // The click handler is not a coroutine, so the animated scroll is launched in
                    // the scope that WheelPicker remembered.
                    coroutineScope.launch {
                        listState.animateScrollToItem(index)
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = textProvider(item),
                fontSize = lerp(
                    start = 16.sp,
                    stop = 28.sp,
                    fraction = (1f - (distance / itemHeightPx)).coerceIn(0f, 1f),
                ),
                color = lerp(
                    start = Color.Gray,
                    stop = if (isSelected) {
                        selectedTextColor
                    } else {
                        textColor
                    },
                    fraction = (1f - (distance / itemHeightPx)).coerceIn(0f, 1f),
                ),
            )
        }
    }
}
