/*
 * Renders a Compose card that shows when the last local backup ran, a button that starts a new
 * backup, and the outcome text. All display state lives in MutableState holders supplied by the
 * caller, so the card reads and writes them and Compose recomposes when they change. Pressing the
 * button calls startBackup, which checks that a folder URI is set, then runs the activity's
 * performLocalBackup in the given coroutine scope and writes the message, success flag and
 * refreshed timestamp back into those holders. The busy flag disables the button and swaps its
 * label and spinner while the work runs.
 */
package com.belsaren.android.footprint

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.prefs.PrefsStore
import theme.ThemeColors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class LocalBackupCard(
    private val context: Context,
    private val scope: CoroutineScope,
    private val activity: LocalBackupActivity,
    private val prefs: PrefsStore,
    private val lastBackupTime: MutableState<Long>,
    private val isBackingUp: MutableState<Boolean>,
    private val backupUriString: MutableState<String>,
    private val backupResult: MutableState<String?>,
    private val backupSuccess: MutableState<Boolean>
) {
    // Runs the backup into the selected folder and reports the outcome through the state holders.
    private fun startBackup() {
        // An empty URI string means no folder has been chosen, so the error is shown at once
        // without launching a coroutine or touching the busy flag.
        if (backupUriString.value.isEmpty()) {
            backupResult.value = context.getString(R.string.local_backup_select_folder_first)
            backupSuccess.value = false
            return
        }
        scope.launch {
            // Setting the busy flag disables the button on the next recomposition, and clearing
            // the previous result hides the old message while this run is in progress.
            isBackingUp.value = true
            backupResult.value = null
            try {
                val result = activity.performLocalBackup(backupUriString.value)
                backupSuccess.value = result.isSuccess
                // On success the shown time is reloaded from prefs rather than computed here, and
                // the result's value is formatted into the success string.
                backupResult.value = if (result.isSuccess) {
                    lastBackupTime.value = prefs.localLastBackupTime
                    context.getString(R.string.local_backup_success, result.getOrNull())
                } else {
                    context.getString(R.string.local_backup_failed_prefix) + result.exceptionOrNull()?.message
                }
            } catch (e: Exception) {
                // An exception thrown by performLocalBackup lands here; a null message leaves only
                // the prefix text.
                backupSuccess.value = false
                backupResult.value = context.getString(R.string.local_backup_error_prefix) + (e.message ?: "")
            } finally {
                // Runs after success, failure and exception alike, so the button is re-enabled in
                // every case.
                isBackingUp.value = false
            }
        }
    }

    @Composable
    fun Content() {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.local_backup_ops_label),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.padding(bottom = 16.dp)
            )
            // A value of zero or less is treated as no backup recorded and the line is omitted;
            // otherwise the millisecond timestamp is formatted in the device's default locale and
            // time zone.
            if (lastBackupTime.value > 0) {
                Text(
                    text = stringResource(
                        R.string.local_backup_last_time,
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(lastBackupTime.value))
                    ),
                    color = Color.Gray,
                    fontSize = 14.sp,
                    modifier = Modifier.padding(bottom = 16.dp)
                )
            }
            val enabled = !isBackingUp.value
            val modifier = Modifier.fillMaxWidth()
            val buttonColors: ButtonColors = ButtonDefaults.buttonColors(containerColor = ThemeColors.Primary)
            Button(
                onClick = { startBackup() },
                modifier = modifier,
                enabled = enabled,
                colors = buttonColors
            ) {
                // While busy, a small spinner and gap precede the label, whose text also switches
                // to the in-progress string.
                if (isBackingUp.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = Color.White,
                        strokeWidth = 2.dp
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                }
                Text(
                    text = stringResource(if (isBackingUp.value) R.string.local_backup_btn_backing_up else R.string.local_backup_btn_now),
                    color = Color.White
                )
            }
            // Copying into a local lets the null check smart-cast it, which reading the
            // MutableState property directly does not allow.
            val result = backupResult.value
            if (result != null) {
                Spacer(modifier = Modifier.height(8.dp))
                // The colour follows backupSuccess, which each path that sets a message also sets.
                Text(
                    text = result,
                    color = if (backupSuccess.value) Color.Green else Color.Red,
                    fontSize = 14.sp
                )
            }
        }
    }
}
