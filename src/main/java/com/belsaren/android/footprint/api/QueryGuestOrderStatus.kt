/*
 * Asks the backend for the status of a guest order, keyed by trade number and device id and sent
 * with no Authorization header, and maps the JSON reply into a PaymentStatusResult. The work runs
 * on the IO dispatcher. The connection is read once and disconnected in finally. Any thrown error,
 * including unparsable JSON on a 200, is logged and returned as a failure.
 */
package com.belsaren.android.footprint.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

suspend fun ApiService.queryGuestOrderStatus(
    outTradeNo: String,
    deviceId: String
): Result<ApiService.PaymentStatusResult> = withContext(Dispatchers.IO) {
    try {
        val url = "${ApiService.BASE_URL}/guest/order/$outTradeNo/status?device_id=$deviceId"
        val urlObj = URL(url)
        val connection = urlObj.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 30000
            connection.readTimeout = 30000

            val responseCode = connection.responseCode
            // On non-200 codes the body comes from errorStream, which may be null; the text is
            // then empty.
            val responseStream = if (responseCode == 200) connection.inputStream else connection.errorStream
            val responseText = responseStream?.bufferedReader()?.use { it.readText() } ?: ""

            if (responseCode == 200) {
                val json = JSONObject(responseText)
                // A missing order object is swapped for an empty one, so status, paid_at and
                // transaction_id fall back to empty strings.
                val order = json.optJSONObject("order") ?: JSONObject()
                val status = order.optString("status", "")
                val tradeState = json.optString("trade_state", "")
                val successTime = order.optString("paid_at", "")
                // The paid and subscription flags are taken from the reply's top level, and are
                // false when absent.
                val subscriptionUpdated = json.optBoolean("subscription_updated", false)
                val isPaid = json.optBoolean("is_paid", false)
                // expire_time becomes subscriptionEndAt; 0 stands for absent.
                val expireTime = json.optLong("expire_time", 0)
                Result.success(ApiService.PaymentStatusResult(
                    status = status,
                    tradeState = tradeState,
                    tradeStateDesc = "",
                    transactionId = order.optString("transaction_id", ""),
                    successTime = successTime,
                    subscriptionUpdated = subscriptionUpdated,
                    isPaid = isPaid,
                    subscriptionEndAt = expireTime
                ))
            } else {
                // The server's message is preferred; an empty or unparsable body falls back to the
                // fixed text.
                val errorMessage = try {
                    JSONObject(responseText).optString("message", "查询订单状态失败")
                } catch (e: Exception) {
                    "查询订单状态失败"
                }
                Result.failure(Exception(errorMessage))
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.e("ApiService", "Query guest order status failed", e)
        Result.failure(e)
    }
}
