/*
 * Renders a horizontally scrolling row of colour swatches, one ConfigPanelPhotoColorItem for each
 * entry in trackColors. All swatches share the selectedPhotoColor state and the same change
 * callback. The invoke method remembers a LazyListScope builder and hands it to LazyRow, and
 * addTrackColorItems adds the items from that builder.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class TrackColorRowContent(
    private val onMapPhotoColorChanged: (String) -> Unit,
    private val trackColors: List<Color>,
    private val selectedPhotoColor: MutableState<Color>,
) {
    @Composable
    operator fun invoke() {
        // Copying the properties into locals lets the remembered lambda capture these values
        // directly.
        val onMapPhotoColorChanged = onMapPhotoColorChanged
        val trackColors = trackColors
        val selectedPhotoColor = selectedPhotoColor

        // 使用 remember 记住 LazyListScope 构造逻辑
        // 仅当 onMapPhotoColorChanged 变化时，才会重新构造这个 Lambda
        val lazyListContent: LazyListScope.() -> Unit = remember(onMapPhotoColorChanged) {
            {
                // 为每个轨迹颜色添加一个条目
                addTrackColorItems(
                    trackColors = trackColors,
                    onMapPhotoColorChanged = onMapPhotoColorChanged,
                    selectedPhotoColor = selectedPhotoColor
                )
            }
        }

        // The content lambda keeps the trackColors list and state object it captured when it was
        // last built, because only the callback is its remember key.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            // 传入稳定的 lambda
            content = lazyListContent
        )
    }

    private fun LazyListScope.addTrackColorItems(
        trackColors: List<Color>,
        onMapPhotoColorChanged: (String) -> Unit,
        selectedPhotoColor: MutableState<Color>,
    ) {
        // Items get no explicit key, so the row identifies them by position, and an empty list
        // produces an empty row.
        trackColors.forEachIndexed { index, color ->
            item {
                ConfigPanelPhotoColorItem(
                    color = color,
                    onMapPhotoColorChanged = onMapPhotoColorChanged,
                    selectedPhotoColor = selectedPhotoColor
                )
            }
        }
    }
}
