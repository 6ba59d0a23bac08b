/*
 * Builds the carousel's lazy-row content as a callable object. When the row invokes it with a
 * LazyListScope, it adds one entry per label and draws each one through CarouselPickerItem,
 * passing the shared scroll state, spacing, padding, selection and callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

class CarouselItems(
    private val items: List<String>,
    private val listState: LazyListState,
    private val itemSpacingPx: Float,
    private val leadingPadding: Float,
    private val onItemSelected: (Int) -> Unit,
    private val selectedIndex: Int
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // No key is given, so entries are identified by position, and an empty label list adds no
        // entries.
        scope.items(
            count = items.size,
            key = null,
            contentType = CarouselPickerItemContentType(items),
            itemContent = { index ->
                CarouselPickerItem(
                    items,
                    index,
                    selectedIndex,
                    listState,
                    itemSpacingPx,
                    50f,
                    0.5f,
                    1.3f,
                    leadingPadding,
                    onItemSelected
                )
            }
        )
    }
}
