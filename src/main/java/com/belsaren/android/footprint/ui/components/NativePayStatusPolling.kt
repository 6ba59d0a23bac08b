/*
 * Polls the current native pay order every three seconds for as long as the coroutine is active
 * and the dialog is open. Logged-in users are checked with the order status query, and guests with
 * the guest order query keyed by device id. When a payment is confirmed, the code records the
 * membership, sets the payment state to Success, shows a toast, closes the dialog, waits 1.5
 * seconds, runs onBackClick and stops. Failed results and thrown exceptions only lead to another
 * round.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.api.queryOrderPaymentStatus
import com.belsaren.android.footprint.api.queryGuestOrderStatus
import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import app.browser.DeviceIdHelper

/**
 * 支付状态轮询协程
 */
internal suspend fun CoroutineScope.pollNativePayStatus(
    context: Context,
    userManager: UserManager,
    onBackClick: () -> Unit,
    showNativePayDialog: MutableState<Boolean>,
    nativePayOutTradeNo: MutableState<String>,
    paymentState: MutableState<PaymentState>
) {
    // The device id and the guest manager are fetched once, before the loop, and reused on every
    // round.
    val deviceId = DeviceIdHelper.getDeviceId(context)
    val guestMembershipManager = GuestMembershipManager.getInstance(context)
    // The dialog flag is checked before the delay, so one more query can still run up to three
    // seconds after the dialog closes.
    while (isActive && showNativePayDialog.value) {
        delay(3000)
        try {
            // Login state is checked again on every round, so a login during polling switches to
            // the user query on the next round.
            if (userManager.isLoggedIn()) {
                val outTradeNo = nativePayOutTradeNo.value
                val result = ApiService.queryOrderPaymentStatus(outTradeNo)
                // All three conditions must hold. For example, isPaid with a tradeState other than
                // SUCCESS, or a subscriptionEndAt of 0, keeps polling.
                result.onSuccess { status ->
                    if (status.isPaid && status.tradeState == "SUCCESS" && status.subscriptionEndAt > 0) {
                        userManager.updateVipStatus(status.subscriptionEndAt, true)
                        paymentState.value = PaymentState.Success(
                            context.getString(R.string.vip_pay_success_active)
                        )
                        ToastUtils.showColoredMessage(
                            context.getString(R.string.vip_pay_success_active)
                        )
                        DialogStateController.setToggleState(showNativePayDialog, false)
                        // The pause keeps the success state and toast on screen for 1.5 seconds
                        // before the code leaves the screen.
                        delay(1500)
                        onBackClick()
                        // This return leaves the whole polling function, not just the onSuccess
                        // lambda, and that is what ends polling after success.
                        return
                    }
                }
            } else {
                // 游客：轮询订单状态并持久化
                val outTradeNo = nativePayOutTradeNo.value
                // Guests have no account, so the device id is sent with the trade number.
                val result = ApiService.queryGuestOrderStatus(outTradeNo, deviceId)
                result.onSuccess { status ->
                    if (status.isPaid && status.tradeState == "SUCCESS" && status.subscriptionEndAt > 0) {
                        guestMembershipManager.recordGuestOrder(status.subscriptionEndAt, nativePayOutTradeNo.value)
                        paymentState.value = PaymentState.Success(
                            context.getString(R.string.vip_pay_success_guest)
                        )
                        ToastUtils.showColoredMessage(
                            context.getString(R.string.vip_pay_success_guest)
                        )
                        DialogStateController.setToggleState(showNativePayDialog, false)
                        delay(1500)
                        onBackClick()
                        return
                    }
                }
            }
        } catch (e: Exception) {
            // 轮询异常不中断
        }
    }
}
