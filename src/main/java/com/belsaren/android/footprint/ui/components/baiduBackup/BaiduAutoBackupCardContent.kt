/*
 * Renders the auto-backup row of a card: a title and a last-backup line on the left, and a toggle
 * switch on the right. Every value comes in through the constructor, so the row only shows state
 * held elsewhere and reports switch changes through onAutoBackupToggle. Content is an extension on
 * ColumnScope, so it has to be called from inside a Column.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

/**
 * 自动备份卡片内容
 */
internal class BaiduAutoBackupCardContent(
    private val autoBackupEnabled: Boolean,
    private val isLoggedIn: Boolean,
    private val onAutoBackupToggle: (Boolean) -> Unit,
    private val lastBackupTime: Long
) {
    /**
     * Because the receiver is ColumnScope, this can only be called where a Column's scope is
     * available, for example inside a Column's content lambda.
     */
    @Composable
    fun ColumnScope.Content() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weight 1 lets the text column take whatever width the switch leaves, so long text
            // wraps instead of pushing the switch off the row.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(
                        R.string.baidu_auto_backup_title
                    ),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.height(4.dp))
                // lastBackupTime is treated as epoch milliseconds. Any value above zero is
                // formatted as year-month-day hour:minute in the device's default locale, while
                // zero or a negative value falls through to the "none" resource text.
                val lastText = if (lastBackupTime > 0) {
                    java.text.SimpleDateFormat(
                        "yyyy-MM-dd HH:mm",
                        java.util.Locale.getDefault()
                    ).format(java.util.Date(lastBackupTime))
                } else {
                    stringResource(
                        R.string.baidu_backup_none
                    )
                }
                // The prefix and lastText are joined with no separator, so any spacing or colon
                // has to be part of the prefix resource.
                Text(
                    text = stringResource(
                        R.string.backup_last_time_prefix
                    ) + lastText,
                    color = Color.Gray,
                    fontSize = 12.sp
                )
            }
            // While logged out, the switch shows off and ignores input whatever autoBackupEnabled
            // holds: enabled=true with loggedIn=false gives checked=false and enabled=false.
            // Nothing here changes autoBackupEnabled; the new value only reaches
            // onAutoBackupToggle.
            Switch(
                checked = autoBackupEnabled && isLoggedIn,
                onCheckedChange = onAutoBackupToggle,
                enabled = isLoggedIn,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = Color(0xFF4D9CFF)
                )
            )
        }
    }
}
