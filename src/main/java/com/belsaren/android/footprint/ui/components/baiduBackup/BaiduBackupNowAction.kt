/*
 * Runs a backup on demand and reports the outcome. Invoking it sets isBackingUp while it waits on
 * onBackupNow, then clears the flag. On success it passes the returned message, or a fixed default
 * when that message is null, to showMessage and then calls onLoadFiles. On failure it passes a
 * prefixed exception message to showMessage instead.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * 立即备份
 */
internal class BaiduBackupNowAction(
    private val onBackupNow: suspend () -> Result<String?>,
    private val onLoadFiles: () -> Unit,
    private val isBackingUp: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val statusMessage: MutableState<String>,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        isBackingUp.value = true
        val result = onBackupNow()
        // The flag is cleared before the result is examined, so the message and the reload both
        // happen with the flag already false.
        isBackingUp.value = false
        result.onSuccess { message ->
            showMessage(coroutineScope, statusMessage, snackbarHostState, message ?: "备份成功")
            // This call sits only in the success branch, so the file list reloads only after a
            // successful backup.
            onLoadFiles()
        }.onFailure { e ->
            showMessage(coroutineScope, statusMessage, snackbarHostState, "备份失败: ${e.message}")
        }
    }
}
