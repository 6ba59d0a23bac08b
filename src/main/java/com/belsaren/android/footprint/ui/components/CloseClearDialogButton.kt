/*
 * A dismiss button for the clear dialog that sets the shared showClearDialog flag to false,
 * closing the dialog without touching any photo data.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

private class CloseClearDialogButton(private val showClearDialog: MutableState<Boolean>) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { closeClearDialog(showClearDialog) },
            content = { Text(stringResource(R.string.dialog_close)) },
        )
    }

    companion object {
        /**
         * It only writes the flag, and whatever composable reads the same MutableState reacts to
         * the change.
         */
        private fun closeClearDialog(showClearDialog: MutableState<Boolean>) {
            showClearDialog.value = false
        }
    }
}
