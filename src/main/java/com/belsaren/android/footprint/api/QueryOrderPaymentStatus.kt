/*
 * Queries the payment status of a signed-in user's billing order and maps the nested JSON reply
 * into a PaymentStatusResult. A private helper first reads the bearer token through UserManager,
 * which needs ApiService.appContext to be set. Without a token the query fails before any network
 * call. Otherwise a GET carrying the token runs on the IO dispatcher and the connection is
 * disconnected in finally. Non-200 replies become failures carrying the server's message or a
 * fixed text.
 */
package com.belsaren.android.footprint.api

import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

// Reads the signed-in user's bearer token, or null when there is none.
private fun getStoredToken(): String? {
    // Without an app context the user cannot be looked up, so the caller reports the user as not
    // signed in.
    val context = ApiService.appContext
    if (context == null) {
        Log.e("ApiService", "getStoredToken: Context is null")
        return null
    }
    val bearerToken = UserManager.getInstance(context).currentUser().bearerToken
    // An empty token is turned into null, so callers need to test only one case.
    val token: String? = if (bearerToken != null && bearerToken.isNotEmpty()) bearerToken else null
    // Only whether a token was found is logged, never its value.
    Log.d("ApiService", "getStoredToken: " + if (token != null && token.isNotEmpty()) "found" else "null/empty")
    return token
}

suspend fun ApiService.queryOrderPaymentStatus(outTradeNo: String): Result<ApiService.PaymentStatusResult> =
    withContext(Dispatchers.IO) {
        try {
            val token: String? = getStoredToken()
            // Returns before a connection is opened, so no unauthenticated request is sent.
            if (token == null || token.isEmpty()) {
                return@withContext Result.failure(Exception("用户未登录"))
            }

            val url = "${ApiService.BASE_URL}/billing/orders/$outTradeNo/status"
            val urlObj = URL(url)
            val connection = urlObj.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                val responseCode = connection.responseCode
                val responseStream = if (responseCode == 200) connection.inputStream else connection.errorStream
                val responseText = responseStream?.bufferedReader()?.use { it.readText() } ?: ""

                if (responseCode == 200) {
                    val json = JSONObject(responseText)
                    // order and payment_info are required here: getJSONObject throws if either is
                    // missing, and the outer catch turns that into a logged failure.
                    val order = json.getJSONObject("order")
                    val paymentInfo = json.getJSONObject("payment_info")

                    val subscriptionUpdated = json.optBoolean("subscription_updated", false)
                    val subscription = json.optJSONObject("subscription")
                    // A missing subscription object or a missing end_at both yield 0.
                    val subscriptionEndAt = subscription?.optLong("end_at", 0) ?: 0L

                    val status = order.optString("status", "")
                    val tradeState = paymentInfo.optString("trade_state", "")
                    val tradeStateDesc = paymentInfo.optString("trade_state_desc", "")
                    val transactionId = paymentInfo.optString("transaction_id", "")
                    val successTime = paymentInfo.optString("success_time", "")

                    // isPaid is derived from the order status, not read from the reply: only the
                    // exact string PAID counts, so "paid" or "PENDING" gives false.
                    val isPaid = order.optString("status", "") == "PAID"

                    Result.success(ApiService.PaymentStatusResult(
                        status = status,
                        tradeState = tradeState,
                        tradeStateDesc = tradeStateDesc,
                        transactionId = transactionId,
                        successTime = successTime,
                        subscriptionUpdated = subscriptionUpdated,
                        isPaid = isPaid,
                        subscriptionEndAt = subscriptionEndAt
                    ))
                } else {
                    // The server's message is used when the body parses; otherwise the fixed text
                    // is used.
                    val errorMessage = try {
                        JSONObject(responseText).optString("message", "查询支付状态失败")
                    } catch (e: Exception) {
                        "查询支付状态失败"
                    }
                    Result.failure(Exception(errorMessage))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e("ApiService", "Query payment status failed", e)
            Result.failure(e)
        }
    }
