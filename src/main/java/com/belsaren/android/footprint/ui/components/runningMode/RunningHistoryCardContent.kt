/*
 * Lays out the body of a running history card: a date badge and a time range on top, then two rows
 * of three statistics each. Times, duration, average speed and distance come in already computed
 * by the caller. Average altitude, max speed and max altitude are read straight from the session.
 * Each statistic gets an equal third of its row through weight, and every number except duration
 * is formatted to one decimal place.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.RunningDataRealmModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import theme.ThemeColors
import theme.ThemeConfig

/**
 * 卡片内容区域（核心逻辑）
 * - 使用 ColumnScope 限制只能在 Column 内部使用
 */
@Composable
fun ColumnScope.RunningHistoryCardContent(
    themeConfig: ThemeConfig,
    timeFormat: SimpleDateFormat,
    startDate: Date,
    endDate: Date,
    duration: Long,
    avgSpeed: Double,
    session: RunningDataRealmModel,
    distanceKm: Double
) {
    // The 16dp side padding comes with no top padding, so the date badge sits flush against the
    // top of this column, which is why only the badge's bottom corners are rounded.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 16.dp, top = 0.dp, bottom = 8.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // In the date badge, the accent color at 10% alpha gives a light tint behind the month
            // and day text.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(topStart = 0.dp, topEnd = 0.dp, bottomEnd = 8.dp, bottomStart = 8.dp))
                    .background(themeConfig.accentColor.copy(alpha = 0.1f))
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Calendar splits startDate into month and day using the device's default time
                // zone.
                val calendar = Calendar.getInstance().apply { time = startDate }
                // Calendar.MONTH is zero-based, so the +1 is needed: March yields 2 and is shown
                // as "03月".
                Text(
                    text = String.format("%02d月", calendar.get(Calendar.MONTH) + 1),
                    color = themeConfig.accentColor.copy(alpha = 0.6f),
                    fontSize = 10.sp
                )
                Text(
                    text = String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)),
                    color = themeConfig.accentColor,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.width(12.dp))
            // Start and end use the same caller-supplied format, so a pattern of HH:mm would show
            // something like 07:30-08:15.
            Text(
                text = "${timeFormat.format(startDate)}-${timeFormat.format(endDate)}",
                color = themeConfig.accentColor.copy(alpha = 0.8f),
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        }
        Spacer(modifier = Modifier.height(8.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // Duration is shown as a plain whole number with no rounding, and the caller decides
            // its value for the minutes unit.
            StatItemAligned(
                label = stringResource(R.string.running_duration),
                value = duration.toString(),
                unit = stringResource(R.string.running_unit_min),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
            // %.1f rounds to one decimal, so 12.345 becomes 12.3. String.format without a locale
            // uses the default one, so the decimal mark may be a comma.
            StatItemAligned(
                label = stringResource(R.string.running_avg_speed),
                value = String.format("%.1f", avgSpeed),
                unit = stringResource(R.string.running_unit_kmh),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
            // Unlike speed and distance, average altitude is taken directly from the session
            // rather than passed in.
            StatItemAligned(
                label = stringResource(R.string.running_avg_altitude),
                value = String.format("%.1f", session.avgAltitude),
                unit = stringResource(R.string.running_unit_m),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
        }
        // The gap between the two stat rows is a smaller 4dp, against the 8dp gap above them.
        Spacer(modifier = Modifier.height(4.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.Top
        ) {
            // The second row lines up under the first, with distance, max speed and max altitude
            // taking the same equal thirds.
            StatItemAligned(
                label = stringResource(R.string.running_distance),
                value = String.format("%.1f", distanceKm),
                unit = stringResource(R.string.running_unit_km),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
            StatItemAligned(
                label = stringResource(R.string.running_max_speed),
                value = String.format("%.1f", session.maxSpeed),
                unit = stringResource(R.string.running_unit_kmh),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
            StatItemAligned(
                label = stringResource(R.string.running_max_altitude),
                value = String.format("%.1f", session.maxAltitude),
                unit = stringResource(R.string.running_unit_m),
                labelColor = ThemeColors.labelColor,
                valueColor = themeConfig.accentColor,
                modifier = Modifier.weight(1f)
            )
        }
        // This trailing 4dp adds to the column's 8dp bottom padding.
        Spacer(modifier = Modifier.height(4.dp))
    }
}
