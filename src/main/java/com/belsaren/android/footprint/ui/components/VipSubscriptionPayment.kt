/*
 * Runs one subscription purchase from start to finish and reports each stage through the shared
 * paymentState, which moves through Processing messages to a final Success or Error. It checks
 * that WeChat is installed, then gets an order in one of three ways: built locally for the Google
 * channel, created on the server for a logged-in user, or created as a guest order tied to the
 * device ID. It saves the order's trade number, passes the prepay ID to paymentService.pay, then
 * asks the server whether the order was paid and records the membership through userManager or
 * guestManager.
 */
package com.belsaren.android.footprint.ui.components

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.MutableState
import app.browser.DeviceIdHelper
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.ToastUtils
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.WechatPayManager
import com.belsaren.android.footprint.api.ApiException
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.api.createSubscriptionOrder
import com.belsaren.android.footprint.api.queryOrderPaymentStatus
import com.belsaren.android.footprint.api.queryGuestOrderStatus
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.model.SubscriptionOrder
import com.belsaren.android.footprint.service.impl.WechatPaymentService

/**
 * Must run in a coroutine, and context must be an Activity because it is cast for the payment
 * call.
 */
internal suspend fun startSubscriptionPayment(
    context: Context,
    paymentService: WechatPaymentService,
    userManager: UserManager,
    isGoogleChannel: Boolean,
    currentPlan: ApiService.SubscriptionPlan,
    guestManager: GuestMembershipManager,
    onBackClick: () -> Unit,
    paymentState: MutableState<PaymentState>
) {
    try {
        paymentState.value = PaymentState.Processing(context.getString(R.string.vip_creating_order))

        val api = WechatPayManager.getInstance(context).api
        // When WeChat is missing the function stops with an Error and never calls onBackClick, so
        // the user stays on the screen.
        if (!api.isWXAppInstalled) {
            paymentState.value =
                PaymentState.Error(context.getString(R.string.vip_error_no_payment_app))
            return
        }
        // The device ID is read once so that guest order creation and the guest status query name
        // the same device.
        val deviceId = DeviceIdHelper.getDeviceId(context)

        // 创建/获取订单
        val isLoggedIn = userManager.isLoggedIn()
        // On the Google channel no server call is made: the order has orderId 0 and an empty
        // prepayId, and only the local trade number carries information.
        val subscriptionOrder = if (isGoogleChannel) {
            val timestamp = System.currentTimeMillis() / 1000
            // A number from 100000000 to 999999999 in base 16 has 7 or 8 hex digits, e.g.
            // 100000000 gives "5f5e100", so outTradeNo is "FP", the seconds timestamp, then that
            // suffix.
            val random = (100000000..999999999).random().toString(16)
            SubscriptionOrder(
                orderId = 0,
                outTradeNo = "FP${timestamp}$random",
                prepayId = "",
                planId = currentPlan.planId
            )
        } else if (isLoggedIn) {
            val orderResult = ApiService.createSubscriptionOrder(currentPlan.planId)
            // On failure the exception message, or a fallback text, becomes the Error and the
            // function returns, so the getOrThrow below only runs on success.
            orderResult.exceptionOrNull()?.let { e ->
                paymentState.value = PaymentState.Error(
                    e.message ?: context.getString(R.string.vip_error_create_order_failed)
                )
                return
            }
            orderResult.getOrThrow()
        } else {
            val orderResult = ApiService.createGuestOrder(deviceId, currentPlan.planId)
            orderResult.exceptionOrNull()?.let { e ->
                paymentState.value = PaymentState.Error(
                    e.message ?: context.getString(R.string.vip_error_create_order_failed)
                )
                return
            }
            // The guest order is copied into a SubscriptionOrder so the payment and verification
            // steps treat both server paths alike.
            val guestOrder = orderResult.getOrThrow()
            SubscriptionOrder(
                orderId = guestOrder.orderId,
                outTradeNo = guestOrder.outTradeNo,
                prepayId = guestOrder.prepayId,
                planId = guestOrder.planId
            )
        }

        // 发起支付
        paymentState.value = PaymentState.Processing(context.getString(R.string.vip_redirecting_pay))
        // The trade number is saved before pay is invoked, so it is already stored whatever pay
        // returns or throws.
        PrefsStore.getSharedInstance().userVipOutTradeNo = subscriptionOrder.outTradeNo
        // A context that is not an Activity throws ClassCastException here, which the outer catch
        // turns into an Error with that exception's message.
        val activity = context as Activity
        val planId = currentPlan.planId
        val payResult = paymentService.pay(
            activity,
            subscriptionOrder.prepayId,
            subscriptionOrder.outTradeNo
        )
        // The state shows the exception's own message, but the toast always shows the default
        // failure text; the function returns without navigating back.
        payResult.exceptionOrNull()?.let { e ->
            val errorMsg =
                e.message ?: context.getString(R.string.vip_pay_failed_default)
            paymentState.value = PaymentState.Error(errorMsg)
            ToastUtils.showColoredMessage(context.getString(R.string.vip_pay_failed_default))
            return
        }

        // 支付后立即查询订单状态
        paymentState.value = PaymentState.Processing(context.getString(R.string.vip_verifying_pay))
        // The inner try keeps a verification exception from skipping the delay and onBackClick
        // below.
        try {
            // The status query is chosen by login state, not by channel, so a Google-channel order
            // is also checked on the server.
            if (isLoggedIn) {
                val queryResult =
                    ApiService.queryOrderPaymentStatus(subscriptionOrder.outTradeNo)
                if (queryResult.isFailure) {
                    paymentState.value =
                        PaymentState.Error(context.getString(R.string.vip_pay_status_failed_login))
                } else {
                    val orderStatus = queryResult.getOrThrow()
                    // All three conditions must hold; for example isPaid true and tradeState
                    // "SUCCESS" with subscriptionEndAt 0 falls to the Error branch, which appends
                    // tradeStateDesc to the prefix text.
                    if (orderStatus.isPaid && orderStatus.tradeState == "SUCCESS" && orderStatus.subscriptionEndAt > 0L) {
                        userManager.updateVipStatus(orderStatus.subscriptionEndAt, true)
                        paymentState.value =
                            PaymentState.Success(context.getString(R.string.vip_pay_success_active))
                        ToastUtils.showColoredMessage(context.getString(R.string.vip_pay_success_active))
                    } else {
                        paymentState.value =
                            PaymentState.Error(
                                context.getString(R.string.vip_pay_status_prefix) + orderStatus.tradeStateDesc
                            )
                    }
                }
            } else {
                val guestQueryResult = ApiService.queryGuestOrderStatus(
                    subscriptionOrder.outTradeNo,
                    deviceId
                )
                if (guestQueryResult.isFailure) {
                    paymentState.value =
                        PaymentState.Error(context.getString(R.string.vip_pay_status_failed_guest))
                } else {
                    val orderStatus = guestQueryResult.getOrThrow()
                    if (orderStatus.isPaid && orderStatus.tradeState == "SUCCESS" && orderStatus.subscriptionEndAt > 0L) {
                        // The guest membership is stored with its end time and the trade number
                        // that paid for it.
                        guestManager.recordGuestOrder(
                            orderStatus.subscriptionEndAt,
                            subscriptionOrder.outTradeNo
                        )
                        paymentState.value =
                            PaymentState.Success(context.getString(R.string.vip_pay_success_guest))
                        ToastUtils.showColoredMessage(context.getString(R.string.vip_pay_success_guest))
                    } else {
                        paymentState.value =
                            PaymentState.Error(context.getString(R.string.vip_pay_status_unknown))
                    }
                }
            }
        } catch (e: Exception) {
            paymentState.value =
                PaymentState.Error(context.getString(R.string.vip_pay_status_exception))
        }
        // After a verification outcome, success or error, the final state stays visible for 1500
        // ms before navigating back.
        kotlinx.coroutines.delay(1500)
        onBackClick()
    } catch (e: Exception) {
        // An ApiException escaping the earlier steps leads straight back without setting an error
        // state; any other exception leaves an Error on screen.
        if (e is ApiException) {
            onBackClick()
            return
        }
        paymentState.value =
            PaymentState.Error(e.message ?: context.getString(R.string.vip_subscribe_failed_default))
    }
}
