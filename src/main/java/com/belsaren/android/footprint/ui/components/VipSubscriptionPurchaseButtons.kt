/*
 * Renders the VIP purchase controls: a main pay button and, outside the Google channel, a text
 * button for native pay. All state lives in MutableState holders shared with the calling screen,
 * so the buttons read the selected plan, prices and payment state and write back errors, price
 * maps, purchase lambdas and dialog flags. Each click first ignores users who are already VIP by
 * account or guest membership. It then stores a purchase lambda in startPurchase or
 * startNativePurchase before running it, and purchases launch in the activity's lifecycleScope.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.lifecycleScope
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.api.ApiService.SubscriptionPlan
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.service.ServiceBase
import com.belsaren.android.footprint.service.impl.WechatPaymentService
import kotlinx.coroutines.launch
import theme.AppTheme

class VipSubscriptionPurchaseButtons(
    private val context: Context,
    private val userManager: UserManager,
    private val paymentService: WechatPaymentService,
    private val onBackClick: () -> Unit,
    private val isGoogleChannel: Boolean,
    private val paymentState: MutableState<PaymentState>,
    private val selectedPlan: MutableState<SubscriptionPlan?>,
    private val googlePrices: MutableState<Map<String, ServiceBase>>,
    private val plans: MutableState<List<SubscriptionPlan>>,
    private val startPurchase: MutableState<() -> Unit>,
    private val showGuestWarning: MutableState<Boolean>,
    private val showNativePayDialog: MutableState<Boolean>,
    private val nativePayOutTradeNo: MutableState<String>,
    private val nativePayCodeUrl: MutableState<String>,
    private val startNativePurchase: MutableState<() -> Unit>
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
    // The click lambda is rebuilt only when one of these four keys changes; it reads the
    // MutableState holders when clicked, so their newest values are still seen.
    Button(
        onClick = remember(context, userManager, paymentService, onBackClick) {
            {
                val guestMgr = GuestMembershipManager.getInstance(context)
                // Users who are VIP by account flag (isVip2) or by guest membership get no effect
                // from the click.
                if (!userManager.isVip2 && !guestMgr.isVip()) {
                    val currentPlan = selectedPlan.value
                    if (currentPlan != null) {
                        // Prices must be loaded from Google Play before a purchase can start
                        if (isGoogleChannel && googlePrices.value[currentPlan.planId] == null) {
                            // In the Google channel a plan with no price entry blocks the
                            // purchase: the error state shows a loading note and a price query for
                            // every plan id starts; its callback replaces googlePrices, so a later
                            // click can go on.
                            paymentState.value = PaymentState.Error("Loading price from Google Play...")
                            val productIds = plans.value.map { it.planId }
                            paymentService.queryProductPrices(context, productIds) { prices ->
                                googlePrices.value = prices
                            }
                        } else {
                            // The purchase is stored rather than run, capturing this click's plan
                            // and guest manager; if the context is not a ComponentActivity the
                            // stored lambda does nothing.
                            startPurchase.value = {
                                val activity = context as? ComponentActivity
                                if (activity != null) {
                                    activity.lifecycleScope.launch {
                                        startSubscriptionPayment(context, paymentService, userManager, isGoogleChannel, currentPlan, guestMgr, onBackClick, paymentState)
                                    }
                                }
                            }
                            // Guests get the warning dialog instead, and the purchase runs only if
                            // something later invokes startPurchase.value.
                            if (!userManager.isLoggedIn()) {
                                DialogStateController.setBooleanState(showGuestWarning, true)
                            } else {
                                startPurchase.value()
                            }
                        }
                    } else {
                        // Without a selected plan the click only sets an error with the localized
                        // select-plan prompt.
                        paymentState.value = PaymentState.Error(context.getString(R.string.vip_select_plan))
                    }
                }
            }
        },
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp),
        enabled = paymentState.value !is PaymentState.Processing && selectedPlan.value != null,
        shape = RoundedCornerShape(24.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = AppTheme.ThemeColors.vipButtonColor
        )
    ) {
        // The label content gets the same shared holders, so its text follows payment state, plan
        // and loaded prices.
        VipPayButtonContent(userManager = userManager, isGoogleChannel = isGoogleChannel, paymentState = paymentState, selectedPlan = selectedPlan, googlePrices = googlePrices)
    }

    // Native pay button, shown only outside the Google channel
    if (!isGoogleChannel) {
        // Besides the main button's rules, this one is also disabled while the native pay dialog
        // is open.
        val nativeButtonEnabled = paymentState.value !is PaymentState.Processing && selectedPlan.value != null && !showNativePayDialog.value
        spacerHeight(8f, Modifier)
        TextButton(
            onClick = remember(context, userManager) {
                {
                    val guestMgr3 = GuestMembershipManager.getInstance(context)
                    if (!userManager.isVip2 && !guestMgr3.isVip()) {
                        val currentPlan = selectedPlan.value
                        if (currentPlan != null) {
                            // Same stored-lambda pattern as the main button, but with no Google
                            // price check and no guest warning.
                            startNativePurchase.value = {
                                val activity = context as? ComponentActivity
                                if (activity != null) {
                                    activity.lifecycleScope.launch {
                                        // startNativePay is handed the trade number, code URL and
                                        // dialog flag holders that this screen shares.
                                        startNativePay(context, userManager, currentPlan, paymentState, nativePayOutTradeNo, nativePayCodeUrl, showNativePayDialog)
                                    }
                                }
                            }
                            // Both branches run the stored lambda at once, so login state does not
                            // change what this click does.
                            if (!userManager.isLoggedIn()) {
                                startNativePurchase.value()
                            } else {
                                startNativePurchase.value()
                            }
                        } else {
                            paymentState.value = PaymentState.Error(context.getString(R.string.vip_select_plan))
                        }
                    }
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 8.dp),
            enabled = nativeButtonEnabled
        ) {
            Text(
                text = stringResource(R.string.vip_or_native_pay),
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }
}
}
