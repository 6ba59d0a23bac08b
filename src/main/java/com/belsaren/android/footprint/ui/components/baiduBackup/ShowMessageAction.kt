package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState

/** 在 Snackbar 中显示一条消息。 */
internal class ShowMessageAction(
    private val snackbarHostState: SnackbarHostState,
    private val msg: String,
) {
    internal suspend operator fun invoke() {
        // Suspends until the snackbar is dismissed or times out.
        snackbarHostState.showSnackbar(message = msg)
    }
}

/** Records the message as the current status and shows it in the snackbar without waiting. */
internal fun showMessage(
    scope: CoroutineScope,
    statusMessage: MutableState<String>,
    snackbarHostState: SnackbarHostState,
    message: String,
) {
    statusMessage.value = message
    scope.launch { ShowMessageAction(snackbarHostState, message)() }
}
