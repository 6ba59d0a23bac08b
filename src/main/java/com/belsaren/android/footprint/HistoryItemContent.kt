/*
 * Renders one train-import history entry as a padded column of three lines. The top row shows an
 * accent dot, then the start and end stations joined by an arrow, then a small delete button at
 * the right edge. Tapping that button only calls onDelete, so removing the entry is left to the
 * caller. Two dimmed lines below fill localized templates with formatTimestamp output: first the
 * trip's start time, end time and point count, then the import time.
 */
package com.belsaren.android.footprint

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel
import theme.ThemeColors

/**
 * Declared on ColumnScope, so it must be called inside a Column; the history object is only read
 * here.
 */
@Composable
internal fun ColumnScope.HistoryItemContent(
    history: TrainImportHistoryRealmModel,
    onDelete: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 车站信息
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Padding comes before size, so the dot takes a 16dp-wide slot (a 10dp gap plus 6dp)
            // while the clipped circle itself stays 6dp.
            Box(
                modifier = Modifier
                    .padding(end = 10.dp) // 右侧间距 10dp
                    .size(6.dp) // 总尺寸 6x6
                    .clip(CircleShape)
                    .background(ThemeColors.accent)
            )
            Text(
                text = history.startStation,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
            // The arrow is its own Text with the same style as both station names, so the three
            // pieces read as one bold line.
            Text(
                text = " → ",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )
            Text(
                text = history.endStation,
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = androidx.compose.ui.text.font.FontWeight.Bold
            )

            // The weighted spacer takes all the width left in the row, which keeps the delete
            // button at the far end whatever the length of the station names.
            Spacer(Modifier.weight(1f))
            // 删除按钮
            TextButton(
                onClick = onDelete,
                modifier = Modifier
                    .height(24.dp).padding(0.dp),
                    contentPadding = PaddingValues(0.dp)
            ) {
                Text("删除", color = Color.White, fontSize = 10.sp)
            }
        }

        Spacer(Modifier.height(6.dp))

        // 时间信息
        Text(
            text = stringResource(
                R.string.train_history_trip_info,
                formatTimestamp(history.startTime),
                formatTimestamp(history.endTime),
                history.pointsCount
            ),
            color = Color.White.copy(alpha = 0.6f),
            fontSize = 12.sp
        )

        // The import line uses alpha 0.4 against 0.6 above, so it reads as less important than the
        // trip times.
        Spacer(Modifier.height(4.dp))

        // 创建时间
        Text(
            text = stringResource(
                R.string.train_history_imported_at,
                formatTimestamp(history.createTime)
            ),
            color = Color.White.copy(alpha = 0.4f),
            fontSize = 12.sp
        )
    }
}
