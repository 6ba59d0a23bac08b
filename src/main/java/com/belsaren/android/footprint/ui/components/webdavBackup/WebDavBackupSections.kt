/*
 * Builds four stateless Compose sections for a WebDAV backup screen: server credentials with a
 * connection test, automatic and manual backup controls, a list of backup files on the server, and
 * a local backup history. None of them keeps or changes data of its own. Every value comes in as a
 * parameter and every user action goes out through a callback, so the caller owns the state and
 * must pass progress flags and result strings back in to update the view. The flags
 * testConnecting, isBackingUp and isLoading disable their buttons while work runs, and nullable
 * result strings hide their message lines until they are set. Timestamps in every section go
 * through one shared date pattern.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.WebDavBackupManager
import com.belsaren.android.footprint.R
import theme.ThemeColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** 一次备份的记录（备份历史卡片的一行） */
data class BackupRecord(val timestamp: Long, val fileName: String, val success: Boolean)

/** 云端文件列表的一项 */
typealias RemoteFileInfo = WebDavBackupManager.BackupFileInfo

/**
 * This is a getter, not a stored value, so each read builds a fresh SimpleDateFormat. No instance
 * is shared between callers (the class is not thread-safe), and the current default locale is
 * picked up on each use. The pattern stops at minutes, so two backups within the same minute show
 * the same time.
 */
private val dateTimeFormat get() = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

/** 服务器地址、账号、密码，测试连接及其结果，下方是填写说明 */
@Composable
fun WebDavServerSettings(
    serverUrl: String,
    username: String,
    password: String,
    testResult: String?,
    testSuccess: Boolean,
    testConnecting: Boolean,
    hintText: String,
    onServerUrlChange: (String) -> Unit,
    onUsernameChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
    onTestConnection: (String, String, String) -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {
        OutlinedTextField(
            value = serverUrl,
            onValueChange = onServerUrlChange,
            label = lambda_1,
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(
            value = username,
            onValueChange = onUsernameChange,
            label = lambda_2,
            placeholder = lambda_3,
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        OutlinedTextField(
            value = password,
            onValueChange = onPasswordChange,
            label = lambda_4,
            placeholder = lambda_5,
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(12.dp))
        // The state is keyed on testConnecting, so it is rebuilt whenever the flag changes and
        // always holds the flag's latest value. It is handed to ConnectionButtonLabel, whose
        // result is then run inside the button's row scope.
        val isTesting = remember(testConnecting) { mutableStateOf(testConnecting) }
        // The click sends the three fields as they are currently typed, so a connection can be
        // tested before anything is saved. Disabling the button while testConnecting is true stops
        // a second test from starting on top of the first.
        Button(
            onClick = { onTestConnection(serverUrl, username, password) },
            enabled = !testConnecting,
            colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary),
            modifier = Modifier.fillMaxWidth()
        ) {
            ConnectionButtonLabel(isTesting).invoke(this)
        }
        // A null result means no test has reported yet, so no line is drawn. testSuccess only
        // chooses between the success color and the failure color.
        testResult?.let {
            Text(
                text = it,
                color = if (testSuccess) Color(0xFF00C853) else Color(0xFFE53935),
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        // The spacer sits inside the check, so an empty hint leaves no trailing gap at the bottom
        // of the section.
        if (hintText.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = hintText, color = Color.Gray, fontSize = 12.sp, lineHeight = 18.sp)
        }
    }
}

/** 自动备份开关、上次备份时间、立即备份及其结果 */
@Composable
fun WebDavBackupActions(
    onSaveSettings: () -> Unit,
    onBackupNow: () -> Unit,
    autoBackupEnabled: Boolean,
    onAutoBackupChange: (Boolean) -> Unit,
    lastBackupTimestamp: Long,
    isBackingUp: Boolean,
    backupResult: String?,
    backupSuccess: Boolean
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(
            text = stringResource(R.string.backup_settings_title),
            color = Color.White,
            fontSize = 18.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier.padding(bottom = 16.dp)
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = stringResource(R.string.backup_auto_title), color = Color.White, fontSize = 16.sp)
                Text(text = stringResource(R.string.backup_auto_desc), color = Color.Gray, fontSize = 12.sp)
            }
            // The switch change is saved at once, with the fields as they are now.
            Switch(
                checked = autoBackupEnabled,
                onCheckedChange = { onAutoBackupChange(it); onSaveSettings() },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = ThemeColors.primary,
                    checkedTrackColor = ThemeColors.primary.copy(alpha = 0.5f)
                )
            )
        }
        // Zero, or any value not above it, counts as never backed up. It hides the line instead of
        // formatting the epoch start as a backup time.
        if (lastBackupTimestamp > 0) {
            Text(
                text = stringResource(R.string.backup_last_time_prefix) + dateTimeFormat.format(Date(lastBackupTimestamp)),
                color = Color.Gray,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The button is disabled during a run, so repeated taps cannot start overlapping backups.
        Button(
            onClick = onBackupNow,
            enabled = !isBackingUp,
            colors = ButtonDefaults.buttonColors(containerColor = ThemeColors.primary),
            modifier = Modifier.fillMaxWidth()
        ) {
            // The indicator and the label's 8dp start padding appear together, so the idle label
            // is centred with no leading gap.
            if (isBackingUp) {
                CircularProgressIndicator(modifier = Modifier.size(16.dp), color = Color.White, strokeWidth = 2.dp)
            }
            Text(
                text = stringResource(if (isBackingUp) R.string.backup_now_loading_button else R.string.backup_now_button),
                color = Color.White,
                modifier = Modifier.padding(start = if (isBackingUp) 8.dp else 0.dp)
            )
        }
        // This works like the test-result line: null hides it, and backupSuccess chooses the
        // color.
        backupResult?.let {
            Text(
                text = it,
                color = if (backupSuccess) Color(0xFF00C853) else Color(0xFFE53935),
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 8.dp)
            )
        }
    }
}

/** 云端备份文件列表（按文件名倒序，新年份在前），可刷新 */
@Composable
fun WebDavRestoreSection(
    remoteFiles: List<RemoteFileInfo>,
    isLoading: Boolean,
    onLoadFiles: () -> Unit
) {
    Column(modifier = Modifier.padding(16.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = stringResource(R.string.webdav_remote_files_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
            // Refresh is disabled during a load, so repeated taps do not start overlapping
            // fetches.
            TextButton(onClick = onLoadFiles, enabled = !isLoading, content = lambda_6)
        }
        when {
            // The branches are checked in order. While loading, the spinner replaces the list even
            // if old files are present, and the empty message appears only once loading has
            // finished with no files. Otherwise a sorted copy is drawn on each recomposition, and
            // the caller's list keeps its own order.
            isLoading -> CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            remoteFiles.isEmpty() -> Text(text = stringResource(R.string.webdav_remote_files_empty), color = Color.Gray, fontSize = 13.sp)
            else -> remoteFiles.sortedWith(BackupFileNameComparator()).forEach { file ->
                Row(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    Text(text = file.name, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    // The size is the byte count divided by 1024, so 2048 bytes reads as 2 KB.
                    // lastModified is handed straight to the shared formatter without being
                    // wrapped in a Date.
                    Text(
                        text = "${file.size / 1024} KB · ${dateTimeFormat.format(file.lastModified)}",
                        color = Color.Gray,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/** 备份历史 */
@Composable
fun WebDavBackupHistory(backupHistory: List<BackupRecord>) {
    Column(modifier = Modifier.padding(16.dp)) {
        Text(text = stringResource(R.string.webdav_history_title), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Medium)
        Spacer(modifier = Modifier.height(8.dp))
        if (backupHistory.isEmpty()) {
            Text(text = stringResource(R.string.webdav_history_empty), color = Color.Gray, fontSize = 13.sp)
        } else {
            // Records are drawn in the order given, with no sorting here, unlike the remote file
            // list, so the caller decides which entry comes first.
            backupHistory.forEach { record ->
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(text = record.fileName, color = Color.White, fontSize = 14.sp, modifier = Modifier.weight(1f))
                    /**
                     * Only the time text marks a failed backup, by taking the failure color; the
                     * file name looks the same either way.
                     */
                    Text(
                        text = dateTimeFormat.format(Date(record.timestamp)),
                        color = if (record.success) Color.Gray else Color(0xFFE53935),
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}
