/*
 * Tests a server connection with the entered URL, username and password, reporting progress and
 * outcome through shared Compose state. A failed Result and a thrown exception both give the
 * failure prefix followed by the error message, or an "unknown" text when there is no message.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.R

suspend fun runConnectionTest(
    onTestConnection: suspend (String, String, String) -> Result<String>,
    context: Context,
    isTestingConnection: MutableState<Boolean>,
    testResult: MutableState<String?>,
    serverUrl: MutableState<String>,
    username: MutableState<String>,
    password: MutableState<String>,
    testConnectionSuccess: MutableState<Boolean>,
) {
    isTestingConnection.value = true
    // Clears the previous message so no stale outcome shows during the test.
    testResult.value = null

    try {
        // The field values are read once here, so edits made during the call are not used.
        val result = onTestConnection(serverUrl.value, username.value, password.value)
        testConnectionSuccess.value = result.isSuccess
        testResult.value = if (result.isSuccess) {
            context.getString(R.string.status_connection_success)
        } else {
            context.getString(R.string.status_connection_failed_prefix) +
                (result.exceptionOrNull()?.message ?: context.getString(R.string.webdav_error_unknown))
        }
    } catch (e: Exception) {
        testConnectionSuccess.value = false
        testResult.value = context.getString(R.string.status_connection_failed_prefix) +
            (e.message ?: context.getString(R.string.webdav_error_unknown))
    } finally {
        // This runs on every exit path, so the spinner always stops.
        isTestingConnection.value = false
    }
}
