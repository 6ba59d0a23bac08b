/*
 * Creates a subscription order for a plan and returns it as a Result carrying the prepay_id from
 * the server. The suspend extension on ApiService runs on the IO dispatcher, takes the current
 * user's bearer token from UserManager and POSTs plan_id as JSON. A 201 reply is mapped to
 * SubscriptionOrder. Any other status, a missing token or an exception is returned as
 * Result.failure instead of being thrown.
 */
package com.belsaren.android.footprint.api

import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.SubscriptionOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 创建订阅订单
 */
suspend fun ApiService.createSubscriptionOrder(
    planId: String
): Result<SubscriptionOrder> = withContext(Dispatchers.IO) {
    // The outer catch turns I/O errors and JSON parse errors on the success path into a logged
    // failure result.
    try {
        val context = ApiService.appContext
        var token: String? = null
        if (context == null) {
            Log.e("ApiService", "getStoredToken: Context is null")
        } else {
            val bearerToken = UserManager.getInstance(context).currentUser().bearerToken
            if (!bearerToken.isNullOrEmpty()) {
                token = bearerToken
            }
            Log.d("ApiService", "getStoredToken: " + if (!token.isNullOrEmpty()) "found" else "null/empty")
        }
        // No request is sent when the context is missing or the token is null or empty.
        if (token.isNullOrEmpty()) {
            return@withContext Result.failure(Exception("用户未登录"))
        }

        val connection = URL("${ApiService.BASE_URL}/billing/subscription/order").openConnection() as HttpURLConnection
        // The connection is released whether the request succeeds or fails
        try {
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                doOutput = true
                connectTimeout = 30000
                readTimeout = 30000
            }

            val body = JSONObject().apply {
                put("plan_id", planId)
            }
            // This write opens the connection, so the headers and timeouts set above must come
            // first.
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }

            val responseCode = connection.responseCode
            // Any status other than 201 reads errorStream; if that is null, responseText becomes
            // empty.
            val inputStream = if (responseCode == 201) connection.inputStream else connection.errorStream
            val responseText = inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

            if (responseCode == 201) {
                val json = JSONObject(responseText)
                // Absent keys become 0 or empty strings, so a 201 reply without prepay_id still
                // succeeds with an empty prepayId. planId echoes the request argument.
                val order = SubscriptionOrder(
                    orderId = json.optInt("order_id", 0),
                    outTradeNo = json.optString("out_trade_no", ""),
                    prepayId = json.optString("prepay_id", ""),
                    planId = planId
                )
                Result.success(order)
            } else {
                // An error body that cannot be parsed or has no "message" gives the fixed fallback
                // message.
                val errorMessage = try {
                    JSONObject(responseText).optString("message", "创建订单失败")
                } catch (e: Exception) {
                    "创建订单失败"
                }
                Result.failure(Exception(errorMessage))
            }
        } finally {
            connection.disconnect()
        }
    } catch (e: Exception) {
        Log.e("ApiService", "Create subscription order failed", e)
        Result.failure(e)
    }
}
