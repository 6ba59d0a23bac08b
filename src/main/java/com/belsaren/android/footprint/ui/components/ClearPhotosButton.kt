/*
 * A confirm button for clearing photos. Pressing it hides the dialog held in the shared
 * showClearDialog state. It then starts a coroutine in the caller's scope that clears stored photo
 * data through RealmModelManager and shows the returned count in a toast.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ClearPhotosButton(
    private val scope: CoroutineScope,
    private val context: Context,
    private val showClearDialog: MutableState<Boolean>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { clearPhotosOnClick(scope, showClearDialog, context) },
            content = { Text(stringResource(R.string.clear_photos)) },
        )
    }

    companion object {
        // Closes the dialog, then clears the photo data and reports how many entries were removed.
        private fun clearPhotosOnClick(
            scope: CoroutineScope,
            showClearDialog: MutableState<Boolean>,
            context: Context,
        ) {
            // The dialog is hidden before the launch, so it closes right away instead of waiting
            // for the clear to finish.
            showClearDialog.value = false
            scope.launch {
                // The count that clearPhotoData returns fills the format argument of
                // toast_clear_photo_success, and the toast is built only after the clear returns.
                val deletedCount = RealmModelManager.getInstance(context).clearPhotoData()
                Toast.makeText(
                    context,
                    context.getString(R.string.toast_clear_photo_success, deletedCount),
                    Toast.LENGTH_SHORT,
                ).show()
            }
        }
    }
}
