/*
 * Runs a WeChat payment through the WechatPayManager singleton and maps its string result to a
 * Result. Only the exact text "SUCCESS" counts as success; any other status becomes a failure that
 * carries it.
 */
package com.belsaren.android.footprint.service.impl

import android.app.Activity
import com.belsaren.android.footprint.Manager.WechatPayManager
import com.belsaren.android.footprint.service.PaymentService
import com.belsaren.android.footprint.service.ServiceMarker

/**
 * 微信支付服务
 */
class WechatPaymentService : ServiceMarker, PaymentService {

    /**
     * 微信支付
     */
    suspend fun pay(activity: Activity, orderId: String, orderInfo: String): Result<String> {
        return try {
            val wechatPayManager = WechatPayManager.getInstance(activity)
            val payResult = wechatPayManager.payWithWechat(orderId, orderInfo)
            val status = payResult
            // The comparison is case-sensitive, so "success" would fail. The failure message holds
            // the raw status, for example "Payment failed: CANCEL".
            if (status == "SUCCESS") {
                Result.success(status)
            } else {
                Result.failure(Exception("Payment failed: $status"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
