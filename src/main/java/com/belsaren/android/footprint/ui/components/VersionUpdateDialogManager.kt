/*
 * Holds app-wide state for a version-update dialog. showDialog writes the data. Container reads
 * dialogState, so it recomposes when the data changes, and shows VersionUpdateDialog while the
 * data is non-null. Its button actions are CleanupAction instances remembered per data object.
 */
package com.belsaren.android.footprint.ui.components

import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView

object VersionUpdateDialogManager {
    /**
     * Passing null to showDialog hides the dialog, because Container returns early on null.
     */
    val dialogState: MutableState<VersionUpdateData?> = mutableStateOf<VersionUpdateData?>(null)
    var composeView: ComposeView? = null


    fun showDialog(data: VersionUpdateData?) {
        dialogState.value = data
    }

    /**
     * When no view is held, or its parent is not a ViewGroup, this only clears the field.
     */
    fun removeComposeView() {
        composeView?.let { view ->
            val parent = view.getParent()
            if (parent is ViewGroup) {
                parent.removeView(view)
            }
        }
        composeView = null
    }

    @Composable
    fun Container() {
        val data = dialogState.value
        if (data == null) {
            return
        }

        // remember is keyed on data, so a new data object gets fresh actions while recompositions
        // with the same object reuse them.
        val onDownload = remember(data) { CleanupAction(data, 0) }
        val onViewDetail: (() -> Unit)?
        if (data.onDismiss != null) {
            onViewDetail = remember(data) { CleanupAction(data, 1) }
        } else {
            onViewDetail = null
        }
        val onIgnore: (() -> Unit)?
        if (data.onIgnoreUpdate != null) {
            onIgnore = remember(data) { CleanupAction(data, 2) }
        } else {
            onIgnore = null
        }
        // A forced update gets no-op later/ignore actions; the dialog hides both buttons then.
        VersionUpdateDialog(
            data.localVersionCode,
            data.remoteVersionCode,
            data.isForceUpdate,
            data.downloadUrl,
            onDownload,
            onViewDetail ?: {},
            onIgnore ?: {}
        )
    }
}
