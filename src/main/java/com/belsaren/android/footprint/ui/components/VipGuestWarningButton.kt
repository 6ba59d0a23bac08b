/*
 * Shows a text button that, when clicked, closes the guest warning and then runs the purchase
 * action the caller keeps in shared state.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

internal class VipGuestWarningButton(
    private val showGuestWarning: androidx.compose.runtime.MutableState<Boolean>,
    private val startPurchase: androidx.compose.runtime.MutableState<() -> Unit>,
) {
    @Composable
    fun Content() {
        TextButton(
            onClick = { onGuestWarningConfirmed(showGuestWarning, startPurchase) },
        ) {
            VipIgnoreButtonLabel()
        }
    }

    companion object {
        internal fun onGuestWarningConfirmed(
            showGuestWarning: androidx.compose.runtime.MutableState<Boolean>,
            startPurchase: androidx.compose.runtime.MutableState<() -> Unit>,
        ) {
            // The warning is hidden first, so it stays closed even if the purchase action throws.
            showGuestWarning.value = false
            // The action is read at click time, so the latest lambda stored by the caller is the
            // one that runs.
            startPurchase.value.invoke()
        }
    }
}
