/*
 * Draws one label of a carousel picker and selects that label's index when it is clicked. The
 * label's fractional distance from the list's scroll position sets its tilt, size and sideways
 * shift. The selected index changes only the label's colour.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.AppTheme
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sin

@Composable
internal fun LazyItemScope.CarouselPickerItem(
    items: List<String>,
    index: Int,
    selectedIndex: Int,
    listState: LazyListState,
    totalItemSpace: Float,
    maxRotation: Float,
    minScale: Float,
    maxScale: Float,
    pickerRadiusPx: Float,
    onItemSelected: (Int) -> Unit
) {
    // Throws if index is outside items.
    val item = items[index]
    // Distance of this item from the current scroll position, in items
    val itemOffset = index - (
            listState.firstVisibleItemScrollOffset / totalItemSpace +
                    listState.firstVisibleItemIndex
            )
    // One item of distance maps to 90 degrees. For example, an offset of 0.5 gives an angle of 45
    // and a rotation of -45, which is clamped to ±maxRotation.
    val angle = itemOffset * 90f
    val rotation = max(-maxRotation, min(maxRotation, -angle))
    // The scale drops by 0.4 per item of distance and never goes below minScale. For example, with
    // maxScale 1.2, an offset of 1 gives 0.8.
    val scale = (maxScale - abs(itemOffset) * 0.4f).coerceAtLeast(minScale)
    // The sideways shift follows the sine of the angle. It peaks at 30% of pickerRadiusPx one item
    // away and returns to zero two items away.
    val xOffset = (sin(Math.toRadians(angle.toDouble())) * pickerRadiusPx * 0.3f).toFloat()

    // Remembered, so the same source is kept across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    Box(
        modifier = Modifier
            .sizeIn(minWidth = 40.dp)
            .padding(vertical = 12.dp)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = { onItemSelected(index) }
            ),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = item,
            color = if (index == selectedIndex) AppTheme.themeColors.selected else Color.Gray,
            fontSize = 16.sp,
            modifier = Modifier
                .wrapContentWidth()
                .graphicsLayer {
                    rotationY = rotation
                    // The distance scales with screen density and sets how strong the perspective
                    // of the Y rotation looks.
                    cameraDistance = density * 50
                    scaleX = scale
                    scaleY = scale
                    translationX = xOffset
                }

        )
    }
}
