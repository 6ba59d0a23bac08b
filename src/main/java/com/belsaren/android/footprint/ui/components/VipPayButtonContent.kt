/*
 * Draws the label inside the VIP pay button from the shared payment state. It is a RowScope
 * extension, so it places its content in the caller's button row. A Processing state shows a small
 * white spinner next to the state's message. A Success state shows a fixed title. Any other state
 * shows text chosen from the selected plan, the user's VIP flag and whether the billing channel is
 * Google.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.service.ServiceBase

@Composable
fun RowScope.VipPayButtonContent(
    userManager: UserManager,
    isGoogleChannel: Boolean,
    paymentState: MutableState<PaymentState>,
    selectedPlan: MutableState<ApiService.SubscriptionPlan?>,
    googlePrices: MutableState<Map<String, ServiceBase>>
) {
    // Reading paymentState.value during composition makes this label recompose each time
    // startNativePay or other code writes a new state.
    when (val state = paymentState.value) {
        is PaymentState.Processing -> {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Center
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White
                )
                Spacer(Modifier.width(8.dp))
                // An empty Processing message falls back to the generic processing string, so
                // callers may pass "" to get the default text.
                Text(
                    text = state.message.takeIf { it.isNotEmpty() } 
                        ?: stringResource(R.string.vip_processing_pay),
                    fontSize = 14.sp,
                    color = Color.White
                )
            }
        }
        is PaymentState.Success -> {
            Text(
                text = stringResource(R.string.vip_pay_success_title),
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White
            )
        }
        else -> {
            val plan = selectedPlan.value
            // The checks run in this order: no plan selected comes first, then an existing VIP2
            // member, then the Google channel. A price is shown only when all three are passed.
            val buttonText = if (plan != null) {
                if (userManager.isVip2) {
                    stringResource(R.string.vip_already_member)
                } else if (isGoogleChannel) {
                    // On the Google channel the label stays this loading text whatever plan is
                    // chosen, so no price is shown here.
                    stringResource(R.string.vip_loading_price)
                } else {
                    // This formats to one decimal place in the default locale: a priceYuan of 68.0
                    // gives "68.0", and 9.99 rounds to "10.0". Some locales use a comma as the
                    // decimal separator.
                    val price = String.format("%.1f", plan.priceYuan)
                    // The prefix string is joined straight onto the price with no separator, so
                    // any space has to live in the resource.
                    stringResource(R.string.vip_upgrade_prefix) + price
                }
            } else {
                stringResource(R.string.vip_btn_select_plan)
            }
            
            Text(
                text = buttonText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
                color = Color.White
            )
        }
    }
}
