/*
 * Renders the WebDAV backup settings card, with an auto-backup switch, the last backup time, a
 * backup button and the latest result message. Its MutableState fields are owned by the caller, so
 * reads and writes here are shared with it and drive recomposition. Pressing the button launches a
 * coroutine in the given scope. That coroutine sets the busy flag, clears the old result and saves
 * the settings through onSaveSettings, then awaits onBackupNow and stores its outcome. The busy
 * flag disables the button and shows a spinner until the run ends.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import theme.ThemeColors

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * It takes state holders rather than plain values, so the card can update fields the caller also
 * observes. lastBackupTime is a plain Long, fixed when the instance is built.
 */
class WebDavBackupColumnContent(
    private val context: Context,
    private val username: MutableState<String>,
    private val password: MutableState<String>,
    private val serverUrl: MutableState<String>,
    private val autoBackup: MutableState<Boolean>,
    private val lastBackupTime: Long,
    private val isBackingUp: MutableState<Boolean>,
    private val backupResult: MutableState<String?>,
    private val backupSuccess: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val onSaveSettings: (String, String, String, Boolean) -> Unit,
    private val onBackupNow: suspend (String, String, String) -> Pair<Boolean, String>
) {
    // 设置自动备份
    private fun setAutoBackup(checked: Boolean) {
        // This only flips the state; the value reaches onSaveSettings when a backup is started,
        // not when the switch moves.
        autoBackup.value = checked
    }

    /**
     * As an operator, an instance is called like a composable function, passing in the parent
     * card's ColumnScope.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        with(cardScope) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // 备份标题
                Text(
                    text = stringResource(id = R.string.backup_settings_title),
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.padding(bottom = 16.dp)
                )

                // 自动备份开关
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Title sits above its description, left-aligned, on the left of the switch
                    // because the row spaces its children to both ends.
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        Text(
                            text = stringResource(id = R.string.backup_auto_title),
                            color = Color.White,
                            fontSize = 16.sp
                        )

                        Text(
                            text = stringResource(id = R.string.backup_auto_desc),
                            color = Color.Gray,
                            fontSize = 12.sp
                        )
                    }

                    // Reflects autoBackup directly, so the toggle shows whatever the shared state
                    // holds.
                    Switch(
                        checked = autoBackup.value,
                        onCheckedChange = { setAutoBackup(it) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = ThemeColors.primary,
                            checkedTrackColor = ThemeColors.primary.copy(alpha = 0.5f)
                        )
                    )
                }

                Spacer(Modifier.height(16.dp))

                // 上次备份时间
                if (lastBackupTime > 0) {
                    // Built on each composition of this branch; gives the date and 24-hour time
                    // with seconds in the device's default locale.
                    val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                    // Date takes epoch milliseconds, so lastBackupTime is read as milliseconds.
                    val lastBackupString = dateFormat.format(Date(lastBackupTime))

                    Text(
                        text = "${stringResource(id = R.string.backup_last_time_prefix)}$lastBackupString",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )

                    // The spacer sits inside the if, so with lastBackupTime at zero or below
                    // neither the text nor this gap is shown.
                    Spacer(Modifier.height(16.dp))
                }

                // 立即备份按钮
                Button(
                    onClick = {
                        scope.launch {
                            // The button is enabled only while not busy and with a non-empty
                            // username and password, so setting this first disables it and blocks
                            // a second run until the flag is cleared.
                            isBackingUp.value = true
                            // Clearing the message hides the result text below during the run.
                            backupResult.value = null

                            // 保存设置
                            onSaveSettings(
                                username.value,
                                password.value,
                                serverUrl.value,
                                autoBackup.value
                            )

                            // 执行备份
                            val result = onBackupNow(serverUrl.value, username.value, password.value)
                            // onBackupNow takes the server URL first, unlike onSaveSettings, which
                            // takes it third. The Pair's first value is the success flag and its
                            // second is the message.
                            backupSuccess.value = result.first
                            // Success is stored before the message, so when the text appears its
                            // color already matches the outcome.
                            backupResult.value = result.second
                            // Clearing busy re-enables the button and restores its normal label.
                            isBackingUp.value = false
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isBackingUp.value && username.value.isNotEmpty() && password.value.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = ThemeColors.primary
                    )
                ) {
                    // This is the same flag as in the enabled check, so the spinner only shows
                    // while the button is disabled.
                    if (isBackingUp.value) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            // Sized to 16dp with a thin stroke so it fits beside the label inside
                            // the button.
                            CircularProgressIndicator(
                                color = Color.White,
                                strokeWidth = 2.dp,
                                modifier = Modifier.Companion
                                    .size(16.dp)
                            )
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = stringResource(id = R.string.backup_now_loading_button),
                                color = Color.White
                            )
                        }
                    } else {
                        Text(text = stringResource(id = R.string.backup_now_button), color = Color.White)
                    }
                }

                // Copied to a local because a smart cast cannot apply to the state's value
                // property.
                val result = backupResult.value
                if (result != null) {
                    Spacer(Modifier.height(8.dp))

                    // Green for success and red otherwise, from backupSuccess, which is set
                    // alongside this message.
                    Text(
                        text = result,
                        color = if (backupSuccess.value) Color.Green else Color.Red,
                        fontSize = 14.sp
                    )
                }
            }
        }
    }
}
