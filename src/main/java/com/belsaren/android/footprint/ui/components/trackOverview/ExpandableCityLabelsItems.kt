/*
 * Renders city labels as rounded chips inside a FlowRow, showing only as many labels as a shared
 * count allows. The count is held in a MutableState that the caller owns. Because the composable
 * reads that state, any change to it recomposes this content and shows more or fewer chips. The
 * labels keep their list order.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import theme.ThemeColors

/**
 * Invoked with the FlowRowScope of the caller's FlowRow, which places the chips.
 */
public class ExpandableCityLabelsItems
public constructor(
    private val cityLabels: List<String>,
    private val displayedItemCount: MutableState<Int>
) {
    @Composable
    public operator fun invoke(flowRowScope: FlowRowScope) {
        // take returns all labels when the count exceeds the list size and none when it is zero.
        val itemsToShow = cityLabels.take(displayedItemCount.value)
        for (item in itemsToShow) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .background(color = ThemeColors.labelBackground)
                    .padding(horizontal = 6.dp, vertical = 0.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = item,
                    color = Color.White,
                    fontSize = 10.sp
                )
            }
        }
    }
}
