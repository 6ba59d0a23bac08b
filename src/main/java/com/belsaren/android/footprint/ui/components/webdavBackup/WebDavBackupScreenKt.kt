/*
 * Shows a WebDAV backup screen that keeps its server URL, username, password and auto-backup
 * switch in local Compose state, seeded from the initial parameters. Connection tests, backups and
 * file loading are handed to caller callbacks. The test and backup callbacks report back through a
 * listener that clears the busy flag and stores a result message. The restore card appears only
 * while both username and password are non-empty. Leaving by system back or by the bottom button
 * first passes the current field values to onSaveSettings and then calls onBackClick.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton
import kotlinx.coroutines.launch

/**
 * File list, loading flag, last backup time and history are shown as passed in, so the caller must
 * recompose with new values after loading files or finishing a backup.
 */
@Composable
fun WebDavBackupScreen(
    title: String,
    initialServerUrl: String,
    initialUsername: String,
    initialPassword: String,
    initialAutoBackupEnabled: Boolean,
    lastBackupTimestamp: Long,
    backupHint: String,
    backupHistory: List<BackupRecord>,
    onBackClick: () -> Unit,
    onTestConnection: (url: String, username: String, password: String, listener: (Boolean, String?) -> Unit) -> Unit,
    onSaveSettings: (url: String, username: String, password: String, autoBackup: Boolean) -> Unit,
    onBackupNow: (url: String, username: String, password: String, listener: (Boolean, String?) -> Unit) -> Unit,
    fileList: List<RemoteFileInfo>,
    isLoadingFiles: Boolean,
    onLoadFiles: (url: String, username: String, password: String) -> Unit,
    modifier: Modifier = Modifier
) {
    // remember has no keys, so the initial values are read only on first composition; later
    // changes to initialServerUrl and the others do not reset what the user typed.
    var serverUrl by remember { mutableStateOf(initialServerUrl) }
    var username by remember { mutableStateOf(initialUsername) }
    var password by remember { mutableStateOf(initialPassword) }
    var autoBackupEnabled by remember { mutableStateOf(initialAutoBackupEnabled) }
    // Set to true before calling the caller and back to false only inside its listener, so if the
    // listener is never invoked the spinner state stays on.
    var testConnecting by remember { mutableStateOf(false) }
    var isBackingUp by remember { mutableStateOf(false) }
    // Null means no message is shown; each new attempt clears it back to null.
    var testResult by remember { mutableStateOf<String?>(null) }
    var backupResult by remember { mutableStateOf<String?>(null) }
    var testSuccess by remember { mutableStateOf(false) }
    var backupSuccess by remember { mutableStateOf(false) }
    // Messages are built inside listeners, which are not composable, so strings are resolved
    // through the Context rather than stringResource.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Saving before navigating keeps edits from being lost when the system back gesture is used;
    // the bottom button at 140 does the same pair in the same order.
    BackHandler(onBack = { onSaveSettings(serverUrl, username, password, autoBackupEnabled); onBackClick() })

    Box(modifier = modifier.fillMaxSize().background(Color(0xFF0F1419)), contentAlignment = Alignment.TopStart) {
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.height(50.dp))
            Text(text = title, color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 24.dp))

            // 服务器设置
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))) {
                // Field edits flow up through the change lambdas into the state above, and the
                // child passes url, user and password back when a test is requested.
                WebDavServerSettings(
                    serverUrl = serverUrl, username = username, password = password, testResult = testResult,
                    testSuccess = testSuccess, testConnecting = testConnecting, hintText = backupHint,
                    onServerUrlChange = { serverUrl = it }, onUsernameChange = { username = it }, onPasswordChange = { password = it },
                    onTestConnection = { url, u, p -> scope.launch { testConnecting = true; testResult = null; onTestConnection(url, u, p) { ok, msg -> testConnecting = false; testSuccess = ok; testResult = if (ok) context.getString(R.string.webdav_test_success) else msg ?: context.getString(R.string.webdav_test_failed) } } }
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 备份操作
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))) {
                // This save only persists the settings and does not navigate away.
                WebDavBackupActions(
                    onSaveSettings = {
                        onSaveSettings(serverUrl, username, password, autoBackupEnabled)
                    },
                    onBackupNow = {
                        scope.launch {
                            // Busy flag on and old result cleared before the request, so a stale
                            // message never shows next to the spinner.
                            isBackingUp = true
                            backupResult = null
                            // The caller reads the current field values, not the saved ones, so a
                            // backup can run with unsaved edits.
                            onBackupNow(serverUrl, username, password) { ok, msg ->
                                isBackingUp = false
                                backupSuccess = ok
                                // On failure the caller's message wins; with ok false and msg null
                                // the generic webdav_backup_failed text is shown instead.
                                backupResult = if (ok) context.getString(R.string.webdav_backup_success) else msg ?: context.getString(R.string.webdav_backup_failed)
                            }
                        }
                    },
                    autoBackupEnabled = autoBackupEnabled,
                    onAutoBackupChange = { autoBackupEnabled = it },
                    lastBackupTimestamp = lastBackupTimestamp,
                    isBackingUp = isBackingUp,
                    backupResult = backupResult,
                    backupSuccess = backupSuccess
                )
            }

            Spacer(modifier = Modifier.height(20.dp))

            // 恢复备份
            if (username.isNotEmpty() && password.isNotEmpty()) {
                // Clearing either username or password removes this card and its trailing spacer
                // entirely.
                Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))) {
                    // Loading is only requested here; results arrive through fileList and
                    // isLoadingFiles on a later recomposition.
                    WebDavRestoreSection(
                        remoteFiles = fileList, isLoading = isLoadingFiles,
                        onLoadFiles = {
                            onLoadFiles(serverUrl, username, password)
                        }
                    )
                }
                Spacer(modifier = Modifier.height(20.dp))
            }

            // 历史记录
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))) {
                WebDavBackupHistory(backupHistory = backupHistory)
            }

            // Extra bottom space lets the last card scroll clear of the close button drawn over
            // the column.
            Spacer(modifier = Modifier.height(100.dp))
        }
        // Drawn after the Column inside the Box, so it sits on top of the scrolling content at the
        // bottom centre.
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = { onSaveSettings(serverUrl, username, password, autoBackupEnabled); onBackClick() },
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp)
        )
    }
}
