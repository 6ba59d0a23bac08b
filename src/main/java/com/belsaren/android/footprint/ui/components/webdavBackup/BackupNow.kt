/*
 * Runs one manual backup. It first saves the current settings through onSaveSettings, then passes
 * the same server URL, username and password to onBackupNow. The returned Result becomes a success
 * flag plus a localized status message. All state is held in caller-owned MutableStates, so a
 * composable such as BackupButtonContent can watch isBackingUp for as long as the call is
 * suspended.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.R

suspend fun backupNow(
    onSaveSettings: (String, String, String, Boolean) -> Unit,
    onBackupNow: suspend (serverUrl: String, username: String, password: String) -> Result<*>,
    context: Context,
    isBackingUp: MutableState<Boolean>,
    backupResult: MutableState<String?>,
    serverUrl: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    autoBackup: MutableState<Boolean>,
    backupSuccess: MutableState<Boolean>
) {
    // The flag is raised and the old message cleared before any callback runs, so the UI shows
    // progress and no stale result.
    isBackingUp.value = true
    backupResult.value = null
    try {
        // Settings are saved before the backup. If saving throws, the code jumps to the catch
        // block and the backup call is skipped.
        onSaveSettings(
            serverUrl.value,
            username.value,
            password.value,
            autoBackup.value
        )
        val result = onBackupNow(
            serverUrl.value,
            username.value,
            password.value
        )
        backupSuccess.value = result.isSuccess
        backupResult.value = if (result.isSuccess) {
            context.getString(R.string.status_backup_success)
        } else {
            // The message is the failure prefix followed by the exception's message, or the
            // unknown-error text when the exception or its message is null.
            context.getString(R.string.status_backup_failed_prefix) +
                (result.exceptionOrNull()?.message
                    ?: context.getString(R.string.webdav_error_unknown))
        }
    } catch (e: Exception) {
        // An exception thrown by either callback gets the same message format as a failed Result.
        backupSuccess.value = false
        backupResult.value = context.getString(R.string.status_backup_failed_prefix) +
            (e.message ?: context.getString(R.string.webdav_error_unknown))
    } finally {
        // The finally block clears the flag on success, failure or a thrown exception, so the
        // button returns to its idle label.
        isBackingUp.value = false
    }
}
