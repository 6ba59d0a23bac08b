/*
 * Shows the current payment state inside a full-width card with 8dp rounded corners and a faint
 * green background. The text itself comes from VipPaymentSuccessText.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.shape.RoundedCornerShape
import com.belsaren.android.footprint.model.PaymentState

class PaymentStateCardContent(
    private val currentPaymentState: PaymentState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        val cardModifier = Modifier.fillMaxWidth()
        // At 0.1 alpha the green only tints the container and does not fill it solidly.
        val cardColors = CardDefaults.cardColors(
            containerColor = Color.Green.copy(alpha = 0.1f)
        )
        
        Card(
            modifier = cardModifier,
            shape = RoundedCornerShape(8.dp),
            colors = cardColors
        ) {
            // The Card's content scope is passed on as the receiver for the text component.
            VipPaymentSuccessText(currentPaymentState).invoke(this)
        }
    }
}
