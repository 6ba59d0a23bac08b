/*
 * Shows a payment error as a full-width card with 8dp rounded corners and a faint red background,
 * filled by VipPaymentErrorText. The class is itself a composable lambda over LazyItemScope, so a
 * lazy list can invoke it as an item.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.model.PaymentState

class VipPaymentErrorCard(
    private val currentPaymentState: PaymentState
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(8.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.Red.copy(alpha = 0.1f)
        )
    ) {
        // Passes the card's ColumnScope along; the held state must be PaymentState.Error, because
        // the text casts it.
        VipPaymentErrorText(currentPaymentState = currentPaymentState).invoke(this)
    }
}
}
