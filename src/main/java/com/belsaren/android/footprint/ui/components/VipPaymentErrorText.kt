/*
 * Draws the message of a PaymentState.Error as 14sp red text with 12dp padding, as a composable
 * lambda that takes a ColumnScope it never uses.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.model.PaymentState

class VipPaymentErrorText(
    private val currentPaymentState: PaymentState
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(scope: ColumnScope) {
    Text(
        text = (currentPaymentState as PaymentState.Error).message,
        modifier = Modifier.padding(12.dp),
        color = Color.Red,
        fontSize = 14.sp
    )
}
}
