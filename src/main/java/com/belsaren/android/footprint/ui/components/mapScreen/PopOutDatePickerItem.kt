/*
 * Draws one row of a lazy year picker: the year at the given index is compared with a shared
 * selected-year state to choose the background, accent bar, text colour and weight. Tapping the
 * row writes its year into that state, so every row reading the same state recomposes and only
 * rows whose year matches appear selected.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.clipRounded

@Composable
fun LazyItemScope.PopOutDatePickerItem(index: Int, items: List<Int>, selectedYear: MutableIntState) {
    // index must be a valid position in items; an out-of-range value makes this lookup throw.
    val year = items[index]
    val selected = year == selectedYear.intValue
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(40.dp)
            .padding(horizontal = 6.dp, vertical = 2.dp)
            .clipRounded(8f)
            .background(
                if (selected) {
                    // A faint white tint marks the selected row, while other rows stay transparent
                    // so the parent background shows through.
                    Color.White.copy(alpha = 0.12f)
                    } else Color.Transparent
                )
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = remember(year) {
                            {
                                // The handler is remembered per year so it stays stable across
                                // recompositions; with indication null, the only visual feedback
                                // is this state change.
                                selectedYear.intValue = year
                            }
                        }
                    )
        , contentAlignment = Alignment.Center
    ) {
        // 左侧白色竖线（只在选中时显示）
        if (selected) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 4.dp)
                    .width(2.5.dp)
                    .height(14.dp)
                    .clipRounded(2f)
                    .background(Color.White.copy(alpha = 0.8f))
            )
        }
        // Selected years show in full white and bold, others at 38% white and normal weight, e.g.
        // 2023 turns bold once selectedYear holds 2023.
        Text(
            text = year.toString(),
            color = if (selected) Color.White
            else Color.White.copy(alpha = 0.38f),
            fontSize = 12.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }
}
