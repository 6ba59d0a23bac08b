/*
 * Tests the connection on demand. It sets isTestingConnection while it waits on onTestConnection,
 * then hands showMessage either the returned message (or a fixed default when that is null) or a
 * prefixed failure message.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope

/**
 * 测试连接
 */
internal class BaiduTestConnectionAction(
    private val onTestConnection: suspend () -> Result<String?>,
    private val isTestingConnection: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val statusMessage: MutableState<String>,
    private val snackbarHostState: SnackbarHostState
) {
    suspend operator fun invoke() {
        isTestingConnection.value = true
        val result = onTestConnection()
        // The flag is reset before reporting, so both outcome branches run with it false. Unlike
        // the backup action, nothing is reloaded on success.
        isTestingConnection.value = false
        result.onSuccess { message ->
            showMessage(coroutineScope, statusMessage, snackbarHostState, message ?: "连接成功")
        }.onFailure { e ->
            showMessage(coroutineScope, statusMessage, snackbarHostState, "连接失败: ${e.message}")
        }
    }
}
