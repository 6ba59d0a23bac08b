/*
 * Shows city names as wrapping labels capped at 15 until the user expands them. A remembered
 * showCount feeds ExpandableCityLabelsItems and drives the toggle row below the labels. That row
 * appears only when there are more than 15 cities.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 可折叠城市标签视图
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ExpandableCityLabelsView(
    cityLabels: List<CityTagItem>,
    modifier: Modifier
) {
    // Starts collapsed at 15, and remember keeps the value across recompositions of this call.
    var showCount by remember { mutableStateOf(15) }

    val shouldShowButton = cityLabels.size > 15
    // With 15 or fewer labels this is already true, but the button stays hidden. With 20 labels it
    // is false until a tap sets showCount to 20.
    val isExpanded = showCount >= cityLabels.size

    Column(modifier = modifier) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Only the names are passed, together with a new state holding the current showCount.
            ExpandableCityLabelsItems(cityLabels.map { it.cityName }, mutableStateOf(showCount)).invoke(this)
        }

        // 展开/收起按钮
        if (shouldShowButton) {
            Spacer(modifier = Modifier.height(2.dp))
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Switches between the full list size and 15. Changing showCount triggers
                        // recomposition, which recomputes isExpanded and the text and arrow below.
                        showCount = if (isExpanded) 15 else cityLabels.size
                    }
                    .padding(vertical = 4.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = if (isExpanded) "收起" else "展开更多",
                    color = Color.White.copy(alpha = 0.7f),
                    fontSize = 12.sp
                )
                Spacer(modifier = Modifier.width(4.dp))
                Icon(
                    imageVector = if (isExpanded) Icons.Default.KeyboardArrowUp else Icons.Default.KeyboardArrowDown,
                    contentDescription = if (isExpanded) "收起" else "展开",
                    modifier = Modifier.size(16.dp),
                    tint = Color.White.copy(alpha = 0.7f)
                )
            }
        }
    }
}
