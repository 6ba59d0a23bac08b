package com.belsaren.android.footprint.api

import android.provider.Settings
import android.util.Log
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.UserManager
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * API 服务类
 */
object ApiService {

    /**
     * 验证 Google Play 购买
     */
    suspend fun verifyGooglePlayPurchase(
        outTradeNo: String,
        purchaseToken: String,
        productId: String,
        packageName: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        var urlConnection: HttpURLConnection? = null

        try {
            // 获取认证token（可选，游客可以购买）
            val token = getStoredToken()

            val baseUrl = "https://api.example"
            val url = URL("$baseUrl/billing/google/verify")

            urlConnection = if (baseUrl.startsWith("https")) {
                url.openConnection() as HttpsURLConnection
            } else {
                url.openConnection() as HttpURLConnection
            }

            urlConnection.requestMethod = "POST"
            
            // 设置请求头
            if (!token.isNullOrEmpty()) {
                urlConnection.setRequestProperty("Authorization", "Bearer $token")
            } else {
                Log.i("ApiService", "Verifying purchase as Guest (no token provided)")
            }
            
            urlConnection.setRequestProperty("Content-Type", "application/json")
            urlConnection.doOutput = true
            // Both timeouts are in milliseconds, 30 seconds each.
            urlConnection.connectTimeout = 30000
            urlConnection.readTimeout = 30000

            // 构建请求体
            val requestBody = JSONObject().apply {
                put("out_trade_no", outTradeNo)
                put("purchase_token", purchaseToken)
                put("product_id", productId)
                put("package_name", packageName)
                // 如果是游客（token 为 null 或空），额外传递设备 ID
                if (token.isNullOrEmpty()) {
                    val ctx = appContext
                    if (ctx != null) {
                        val deviceId = Settings.Secure.getString(
                            ctx.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )
                        put("device_id", deviceId)
                        Log.i("ApiService", "Added device_id to request: $deviceId")
                    } else {
                        Log.w("ApiService", "Context is null, cannot get device_id")
                    }
                }
            }
            
            // Writing the body starts the request, so all headers and timeouts must already be set
            // above.
            urlConnection.outputStream.use { os ->
                os.write(requestBody.toString().toByteArray())
            }

            val responseCode = urlConnection.responseCode
            val responseBody = if (responseCode == 200) {
                urlConnection.inputStream.bufferedReader().use { it.readText() }
            } else {
                // errorStream is null when the server sends no error body, so an empty string is
                // used. Parsing it below then throws, and the message falls back to the generic
                // one with the status code.
                urlConnection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            }
            
            Log.d("ApiService", "Verify response code: $responseCode, body: $responseBody")
            
            if (responseCode == 200) {
                // A 200 response whose body is not JSON throws here and ends in the outer catch as
                // a failure.
                val jsonResponse = JSONObject(responseBody)
                val success = jsonResponse.optBoolean("success", false)
                if (success) {
                    // 验证成功,更新本地VIP状态
                    val subscription = jsonResponse.optJSONObject("subscription")
                    if (subscription != null) {
                        val isActive = subscription.optBoolean("is_active", false)
                        // A missing is_active counts as false and a missing end_time counts as 0.
                        val endTime = subscription.optLong("end_time", 0)
                        
                        Log.d("ApiService", "Google Play verification successful, updating local status: isActive=$isActive, endTime=$endTime")
                        
                        // 更新游客会员状态
                        val context = appContext
                        if (context != null) {
                            // The guest membership is always updated from the response. A
                            // logged-in user's status is updated as well, not instead.
                            GuestMembershipManager.getInstance(context)
                                .updateFromServerResponse(endTime, isActive)
                            
                            // 如果用户已登录，也更新登录用户的状态
                            val userManager = UserManager.getInstance(context)
                            if (userManager.isLoggedIn()) {
                                userManager.updateVipStatus(endTime, isActive)
                                Log.d("ApiService", "Updated logged-in user VIP status: isActive=$isActive, endTime=$endTime")
                            } else {
                                Log.d("ApiService", "Updated guest VIP status: isActive=$isActive, endTime=$endTime")
                            }
                        } else {
                            Log.w("ApiService", "Context is null, cannot update local VIP status")
                        }
                    } else {
                        Log.w("ApiService", "No subscription data in response")
                    }
                    // Success is returned whenever the server says success, even if the
                    // subscription data or the context was missing and no local status changed.
                    Result.success(true)
                } else {
                    Result.failure(Exception(jsonResponse.optString("message", "验证失败")))
                }
            } else {
                val errorMsg = try {
                    val jsonResponse = JSONObject(responseBody)
                    jsonResponse.optString("message", "验证请求失败: $responseCode")
                } catch (e: Exception) {
                    "验证请求失败: $responseCode"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            // Network, I/O and JSON errors all come back as Result.failure instead of being thrown
            // to the caller.
            Log.e("ApiService", "Verify Google purchase failed", e)
            Result.failure(e)
        } finally {
            // Runs on every path, including exceptions, so the connection is always released.
            urlConnection?.disconnect()
        }
    }

    /**
     * 获取存储的token
     */
    private fun getStoredToken(): String? {
        val context = appContext
        if (context == null) {
            Log.e("ApiService", "getStoredToken: Context is null")
            return null
        }
        val userManager = UserManager.getInstance(context)
        val bearerToken = userManager.currentUser().getBearerToken()
        // An empty bearer token is turned into null, so it is treated as a guest.
        val token = if (!bearerToken.isNullOrEmpty()) bearerToken else null
        Log.d("ApiService", "getStoredToken: ${if (token.isNullOrEmpty()) "null/empty" else "found"}")
        return token
    }
}
