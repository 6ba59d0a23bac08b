/*
 * Shows the close button for the native pay dialog. Clicking it clears the shared dialog flag and
 * puts the payment state back to Idle, so the next payment attempt starts fresh.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.belsaren.android.footprint.model.PaymentState

/**
 * 支付对话框相关Composable
 */
@Composable
internal fun NativePayDismissButton(
    showNativePayDialog: MutableState<Boolean>,
    paymentState: MutableState<PaymentState>
) {
    // remember has no keys, so the first lambda, and the two state objects it captured, is kept
    // for as long as the button stays in composition.
    TextButton(onClick = remember {
        { dismissPayDialogAndReset(showNativePayDialog, paymentState) }
    }) { VipCloseButtonLabel() }
}

private fun dismissPayDialogAndReset(
    showNativePayDialog: MutableState<Boolean>,
    paymentState: MutableState<PaymentState>
) {
    DialogStateController.setToggleState(showNativePayDialog, false)
    paymentState.value = PaymentState.Idle
}
