/*
 * Starts a native payment order for the chosen plan and hands the result to the caller's Compose
 * state holders. Logged-in users and guests are routed to different order calls. On success the
 * order number and code URL are stored and the payment dialog is opened. On any failure
 * paymentState becomes an Error carrying a message.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import app.browser.DeviceIdHelper
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.api.createNativeSubscriptionOrder
import com.belsaren.android.footprint.model.PaymentState

/**
 * 启动 Native 支付
 */
suspend fun startNativePay(
    context: Context,
    userManager: UserManager,
    currentPlan: ApiService.SubscriptionPlan,
    paymentState: MutableState<PaymentState>,
    nativePayOutTradeNo: MutableState<String>,
    nativePayCodeUrl: MutableState<String>,
    showNativePayDialog: MutableState<Boolean>
) {
    // Set before any network call, so the button shows a spinner with this text at once; on
    // success this state is left as Processing.
    paymentState.value = PaymentState.Processing(context.getString(R.string.vip_creating_order))
    
    val deviceId = DeviceIdHelper.getDeviceId(context)
    val isLoggedIn = userManager.isLoggedIn()
    try {
        val planId = currentPlan.planId
        
        // Logged-in users order against their account, while guests are identified by the device
        // id read above.
        val orderResult = if (isLoggedIn) {
            ApiService.createNativeSubscriptionOrder(planId = planId)
        } else {
            ApiService.createGuestNativeOrder(deviceId = deviceId, planId = planId)
        }
        
        // Failures returned inside the Result are handled by onFailure, and exceptions thrown by
        // the calls themselves land in the catch below, each with its own fallback message.
        orderResult.fold(
            onSuccess = { orderData ->
                nativePayOutTradeNo.value = orderData.outTradeNo
                nativePayCodeUrl.value = orderData.codeUrl
                DialogStateController.setBooleanState(showNativePayDialog, true)
            },
            onFailure = { e ->
                paymentState.value = PaymentState.Error(
                    e.message ?: context.getString(R.string.vip_error_create_order_failed)
                )
            }
        )
    } catch (e: Exception) {
        paymentState.value = PaymentState.Error(
            e.message ?: context.getString(R.string.vip_subscribe_failed_default)
        )
    }
}
