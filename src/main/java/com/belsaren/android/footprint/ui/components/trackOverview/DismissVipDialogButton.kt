/*
 * Text button that closes the VIP prompt dialog by writing false into the caller's shared
 * visibility state.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun DismissVipDialogButton(
    showVipPromptDialog: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            showVipPromptDialog.value = false
        }
    ) {
    }
}
