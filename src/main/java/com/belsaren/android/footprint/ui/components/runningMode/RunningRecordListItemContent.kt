/*
 * Lays out one running record as a padded row: a fixed-width formatted date on the left, the
 * distance with its label filling the middle, and the duration and speed right-aligned at the end.
 * The class only holds values the caller has already computed, plus the formatter for the date.
 * Content turns them into text and does no further arithmetic.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import theme.AppTheme

/**
 * distanceKm and speed are printed rounded to one decimal, durationStr exactly as given, and date
 * through the supplied dateFormat.
 */
class RunningRecordListItemContent(
    private val dateFormat: SimpleDateFormat,
    private val date: Date,
    private val textColor: Color,
    private val distanceKm: Double,
    private val durationStr: String,
    private val speed: Double,
) {
    /**
     * Declared as a ColumnScope extension, so callers must invoke it from inside a Column.
     */
    @Composable
    fun ColumnScope.Content() {
        // The date text has a fixed 90 dp width, so the distance column starts at the same
        // position in every row whatever the date's length.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // 日期
            Text(
                text = dateFormat.format(date),
                color = textColor,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.width(90.dp)
            )

            // weight(1f) resolves to the enclosing Row, so this column takes all width left after
            // the 90 dp date and the right column, which pushes the right column to the row's end.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // String.format rounds to one decimal in the default locale, so 5.26 becomes
                // "5.3公里".
                Text(
                    text = String.format("%.1f公里", distanceKm),
                    color = AppTheme.ThemeColors.highlightColor,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold
                )
                // The caption reuses textColor at half alpha, dimmer than the 0.8 and 0.6 used on
                // the right.
                Text(
                    text = "运动距离",
                    color = textColor.copy(alpha = 0.5f),
                    fontSize = 10.sp
                )
            }

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // durationStr is shown verbatim after the prefix, so its formatting is up to the
                // caller.
                Text(
                    text = "用时 $durationStr",
                    color = textColor.copy(alpha = 0.8f),
                    fontSize = 12.sp
                )
                // Only rounding happens here and no unit is converted, so speed must already be in
                // km/h to match the label.
                Text(
                    text = String.format("时速 %.1f公里/小时", speed),
                    color = textColor.copy(alpha = 0.6f),
                    fontSize = 11.sp
                )
            }
        }
    }

}
