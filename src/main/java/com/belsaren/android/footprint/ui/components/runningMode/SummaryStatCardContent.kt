/*
 * Draws one centred summary cell: a small dimmed title, a 4 dp gap, then a large bold value
 * followed by a smaller unit. The caller supplies value and unit as ready-made strings, so no
 * formatting happens here. Being a ColumnScope extension, it must be called inside a Column.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun ColumnScope.SummaryStatCardContent(
    title: String,
    value: String,
    unit: String,
    textColor: Color
) {
    // Fills the width and centres its children, so cells placed side by side each centre their own
    // content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title is drawn at 0.6 alpha and the unit at 0.7, both derived from the one
        // textColor.
        Text(
            text = title,
            color = textColor.copy(alpha = 0.6f),
            fontSize = 11.sp
        )
        Spacer(modifier = Modifier.height(4.dp))
        // Bottom alignment, plus the unit's 2 dp bottom padding, sets the small unit text low
        // beside the large value rather than at its top.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom
        ) {
            Text(
                text = value,
                color = textColor,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            Text(
                text = unit,
                color = textColor.copy(alpha = 0.7f),
                fontSize = 11.sp,
                modifier = Modifier.padding(start = 2.dp, bottom = 2.dp)
            )
        }
    }
}
