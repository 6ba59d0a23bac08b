package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.material3.SnackbarHostState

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
