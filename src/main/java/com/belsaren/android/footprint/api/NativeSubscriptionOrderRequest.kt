/*
 * Creates a native subscription order on the server for a given plan and returns it as a Result.
 * The suspend extension on ApiService moves work to the IO dispatcher and reads the bearer token
 * of the current user through UserManager. It then POSTs a JSON body with plan_id and turns a 201
 * reply into a NativeOrderResponse. Any other status, a missing token or a thrown exception
 * becomes Result.failure.
 */
package com.belsaren.android.footprint.api

import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.NativeOrderResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * 创建原生订阅订单
 */
suspend fun ApiService.createNativeSubscriptionOrder(
    planId: String
): Result<NativeOrderResponse> = withContext(Dispatchers.IO) {
    // Exceptions from network I/O or from parsing a malformed success body are caught by the outer
    // catch, logged and returned as a failure.
    try {
        val context = ApiService.appContext
        var token: String? = null
        if (context == null) {
            Log.e("ApiService", "getStoredToken: Context is null")
        } else {
            // Only a non-null, non-empty token is kept, so an empty stored token is treated like
            // no login.
            val bearerToken = UserManager.getInstance(context).currentUser().bearerToken
            if (!bearerToken.isNullOrEmpty()) {
                token = bearerToken
            }
            Log.d("ApiService", "getStoredToken: " + if (!token.isNullOrEmpty()) "found" else "null/empty")
        }
        // A null app context and a missing token both end here, before any connection is opened.
        if (token.isNullOrEmpty()) {
            return@withContext Result.failure(Exception("用户未登录"))
        }

        val connection = URL("${ApiService.BASE_URL}/billing/subscription/order/native").openConnection() as HttpURLConnection
        // The connection is released whether the request succeeds or fails
        try {
            connection.apply {
                requestMethod = "POST"
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "application/json")
                // doOutput must be set, and all properties configured, before outputStream is
                // touched, because writing the body opens the connection.
                doOutput = true
                connectTimeout = 30000
                readTimeout = 30000
            }

            val body = JSONObject().apply {
                put("plan_id", planId)
            }
            connection.outputStream.use { it.write(body.toString().toByteArray(Charsets.UTF_8)) }

            val responseCode = connection.responseCode
            // Only status 201 counts as success; even 200 takes the error branch, and a null
            // errorStream yields empty text.
            val inputStream = if (responseCode == 201) connection.inputStream else connection.errorStream
            val responseText = inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""

            if (responseCode == 201) {
                // A success body that is empty or not a JSON object throws here, and the outer
                // catch handles it.
                val json = JSONObject(responseText)
                val plan = json.optJSONObject("plan")
                // Missing fields fall back to 0 or empty strings, and planId is the argument, not
                // a value from the reply. durationDays is 30 when "plan" or its duration_days is
                // absent.
                val order = NativeOrderResponse(
                    orderId = json.optInt("order_id", 0),
                    outTradeNo = json.optString("out_trade_no", ""),
                    codeUrl = json.optString("code_url", ""),
                    planId = planId,
                    durationDays = plan?.optInt("duration_days", 30) ?: 30
                )
                Result.success(order)
            } else {
                // An empty or non-JSON error body, or JSON without "message", gives the fixed
                // fallback text.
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
        Log.e("ApiService", "Create native subscription order failed", e)
        Result.failure(e)
    }
}
