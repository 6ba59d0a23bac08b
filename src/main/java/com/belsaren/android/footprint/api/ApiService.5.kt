package com.belsaren.android.footprint.api

import android.content.Context
import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

object ApiService {

    private const val BASE_URL = "https://api.example"
    /**
     * Must be set before any call that needs the stored token. While it is null, those calls fail
     * with "Not logged in", and rebindWechat returns null.
     */
    var appContext: Context? = null

    /**
     * Thrown for a 401 response and when no stored token is found. Other failures surface as plain
     * Exception or JSONException.
     */
    class ApiException(message: String) : Exception(message)

    data class LoginResponse(
        val bearerToken: String,
        val refreshToken: String,
        val tokenType: String,
        val expiresIn: Int,
        val refreshExpiresIn: Int,
        val user: UserInfo
    )

    data class UserInfo(
        val id: String,
        val openid: String,
        val nickname: String?,
        val avatarUrl: String?,
        val isVip: Boolean,
        val vipExpireTime: Long = 0L
    )

    /**
     * Blocking call, so run it off the main thread. The suspend wrappers below switch to
     * Dispatchers.IO; loginWithWechat, refreshToken, verifyToken and rebindWechat do not. Returns
     * the parsed body for any 2xx status and throws otherwise.
     */
    fun sendRequest(
        urlString: String,
        method: String,
        jsonBody: JSONObject? = null,
        bearerToken: String? = null
    ): JSONObject {
        val url = URL(urlString)
        val connection = if (urlString.startsWith("https")) {
            url.openConnection() as HttpsURLConnection
        } else {
            url.openConnection() as HttpURLConnection
        }

        return try {
            connection.requestMethod = method
            // Each timeout is 15 s. A connect followed by a slow read can take up to about 30 s
            // before failing.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", "FootPrint-Android")

            // Add authentication header if token exists
            bearerToken?.let {
                connection.setRequestProperty("Authorization", "Bearer $it")
            }

            jsonBody?.let {
                // Only non-GET requests get a body. Opening the output stream on a GET would make
                // HttpURLConnection switch the method to POST.
                if (method != "GET") {
                    connection.doOutput = true
                    val outputStream = OutputStreamWriter(connection.outputStream, "UTF-8")
                    outputStream.write(it.toString())
                    outputStream.flush()
                    outputStream.close()
                }
            }

            // Reading the status is what sends the request, so the body must already be written by
            // this point.
            val responseCode = connection.responseCode
            if (responseCode in 200..299) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                val response = reader.readText()
                reader.close()
                JSONObject(response)
            } else {
                // errorStream is null when the server sent no error body, so the input stream is
                // used instead.
                val errorReader = BufferedReader(InputStreamReader(connection.errorStream ?: connection.inputStream, "UTF-8"))
                val errorResponse = errorReader.readText()
                errorReader.close()
                Log.e("ApiService", "HTTP请求失败，响应码: $responseCode, 错误信息: $errorResponse")
                // A 401 is the only status that becomes an ApiException, which lets callers tell
                // an expired token apart from other failures.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw ApiException("Token已过期")
                }
                try {
                    val errorJson = JSONObject(errorResponse)
                    throw Exception(errorJson.optString("message", "请求失败"))
                } catch (e: Exception) {
                    throw Exception("HTTP请求失败，响应码: $responseCode")
                }
            }
        } catch (e: Exception) {
            Log.e("ApiService", "HTTP请求异常", e)
            throw e
        } finally {
            connection.disconnect()
        }
    }

    fun loginWithWechat(
        code: String,
        deviceId: String,
        appVersion: String,
        deviceModel: String
    ): LoginResponse {
        val body = JSONObject().apply {
            put("code", code)
            put("device_id", deviceId)
            put("app_version", appVersion)
            put("device_model", deviceModel)
        }
        val response = sendRequest("$BASE_URL/auth/wechat/login", "POST", body)

        // The token keys are camelCase and the rest are snake_case, so the server must use these
        // exact names. getString and getInt throw JSONException on a missing key, and that
        // exception reaches the caller.
        val bearerToken = response.getString("bearerToken")
        val refreshToken = response.getString("refreshToken")
        val tokenType = response.getString("token_type")
        val expiresIn = response.getInt("expires_in")
        val refreshExpiresIn = response.getInt("refresh_expires_in")
        val userJson = response.getJSONObject("user")

        // optString returns an empty string, not null, for an absent key, so nickname and
        // avatarUrl are never null here.
        return LoginResponse(
            bearerToken = bearerToken,
            refreshToken = refreshToken,
            tokenType = tokenType,
            expiresIn = expiresIn,
            refreshExpiresIn = refreshExpiresIn,
            user = UserInfo(
                id = userJson.getString("id"),
                openid = userJson.getString("openid"),
                nickname = userJson.optString("nickname"),
                avatarUrl = userJson.optString("avatar_url"),
                isVip = userJson.optBoolean("is_vip", false),
                vipExpireTime = userJson.optLong("vip_expire_time", 0L)
            )
        )
    }

    fun refreshToken(refreshToken: String): LoginResponse {
        val body = JSONObject().apply {
            put("refresh_token", refreshToken)
        }
        val response = sendRequest("$BASE_URL/auth/refresh", "POST", body)

        val bearerToken = response.getString("bearerToken")
        val newRefreshToken = response.getString("refreshToken")
        val tokenType = response.getString("token_type")
        val expiresIn = response.getInt("expires_in")
        val refreshExpiresIn = response.getInt("refresh_expires_in")
        val userJson = response.getJSONObject("user")

        return LoginResponse(
            bearerToken = bearerToken,
            refreshToken = newRefreshToken,
            tokenType = tokenType,
            expiresIn = expiresIn,
            refreshExpiresIn = refreshExpiresIn,
            user = UserInfo(
                id = userJson.getString("id"),
                openid = userJson.getString("openid"),
                nickname = userJson.optString("nickname"),
                avatarUrl = userJson.optString("avatar_url"),
                isVip = userJson.optBoolean("is_vip", false),
                vipExpireTime = userJson.optLong("vip_expire_time", 0L)
            )
        )
    }

    suspend fun deleteAccount(): Result<Boolean> = withContext(Dispatchers.IO) {
        runCatching {
            // If appContext is null, the token is null and the call fails as "Not logged in".
            // runCatching turns this and any request error into a failed Result.
            val token = appContext?.let {
                UserManager.getInstance(it).currentUser().bearerToken
            }

            if (token.isNullOrEmpty()) {
                throw ApiException("Not logged in")
            }

            sendRequest("$BASE_URL/auth/account", "DELETE", bearerToken = token)
            true
        }
    }

    fun verifyToken(token: String): UserInfo {
        // An empty object is sent so the POST carries a body and the token in the header.
        val response = sendRequest("$BASE_URL/auth/verify", "POST", JSONObject(), token)
        val userJson = response.getJSONObject("user")
        return UserInfo(
            id = userJson.getString("id"),
            openid = userJson.getString("openid"),
            nickname = userJson.optString("nickname"),
            avatarUrl = userJson.optString("avatar_url"),
            isVip = userJson.optBoolean("is_vip", false),
            vipExpireTime = userJson.optLong("vip_expire_time", 0L)
        )
    }

    // 重新绑定微信
    fun rebindWechat(
        code: String,
        deviceId: String? = null,
        deviceModel: String? = null
    ): LoginResponse? {
        // Returns null when there is no stored token or when the binding is unchanged. Network and
        // parse errors are thrown, not turned into null.
        val context = appContext
        val token = if (context == null) {
            Log.e("ApiService", "getStoredToken: Context is null")
            null
        } else {
            val t = UserManager.getInstance(context).currentUser().bearerToken?.takeIf { it.isNotEmpty() }
            Log.d("ApiService", "getStoredToken: ${if (t.isNullOrEmpty()) "null/empty" else "found"}")
            t
        }

        Log.d("ApiService", "rebindWechat called. Stored token available: ${token != null}")

        if (token == null) {
            Log.e("ApiService", "rebindWechat failed: No stored token")
            return null
        }

        val body = JSONObject().apply {
            put("code", code)
            deviceId?.let { put("device_id", it) }
            deviceModel?.let { put("device_model", it) }
        }
        Log.d("ApiService", "Sending rebind request to $BASE_URL/auth/wechat/rebind")

        val response = sendRequest("$BASE_URL/auth/wechat/rebind", "POST", body, token)
        Log.d("ApiService", "Rebind response received")

        // 检查是否返回了 bind_status 为 "unchanged"
        if (response.optString("bind_status") == "unchanged") {
            return null
        }

        response.getString("bind_status")
        val userJson = response.getJSONObject("user")
        val user = UserInfo(
            id = userJson.getString("id"),
            openid = userJson.getString("openid"),
            nickname = userJson.optString("nickname"),
            avatarUrl = userJson.optString("avatar_url"),
            isVip = userJson.optBoolean("is_vip", false),
            vipExpireTime = userJson.optLong("vip_expire_time", 0L)
        )

        // 尝试从响应中提取 Token，如果没有则使用原有的 Token
        val newAccessToken = response.optString("access_token")
            .takeIf { it.isNotEmpty() }
            ?: response.optString("bearerToken")
            .takeIf { it.isNotEmpty() }
            ?: token
            
        // Falls back to the stored refresh token, and to an empty string if appContext is null.
        val newRefreshToken = response.optString("refresh_token")
            .takeIf { it.isNotEmpty() }
            ?: appContext?.let { UserManager.getInstance(it).currentUser().refreshToken }
            ?: ""

        // The expiry values are fixed and not read from the response: 86400 s is 1 day and 7776000
        // s is 90 days.
        return LoginResponse(
            bearerToken = newAccessToken,
            refreshToken = newRefreshToken,
            tokenType = "Bearer",
            expiresIn = 86400, // 默认值
            refreshExpiresIn = 7776000, // 默认值
            user = user
        )
    }

    // Get subscription plans
    suspend fun getSubscriptionPlans(): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            // This endpoint is called without a token, so it works before login.
            sendRequest("$BASE_URL/api/v2/subscription/plans", "GET")
        }
    }

    // Create subscription order (H5)
    suspend fun createSubscriptionOrder(planId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val token = appContext?.let { UserManager.getInstance(it).currentUser().bearerToken }
            if (token.isNullOrEmpty()) throw ApiException("Not logged in")

            val body = JSONObject().apply {
                put("plan_id", planId)
                put("trade_type", "MWEB")
            }
            sendRequest("$BASE_URL/api/v2/subscription/create", "POST", body, token)
        }
    }

    // Create guest subscription order (H5)
    suspend fun createGuestOrder(planId: String, deviceId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                // This endpoint expects camelCase keys (planId, deviceId), while the v2 endpoints
                // use snake_case. Each key must match its endpoint.
                put("planId", planId)
                put("deviceId", deviceId)
                put("trade_type", "MWEB")
            }
            sendRequest("$BASE_URL/webpay/guest-order", "POST", body)
        }
    }

    // Create Native subscription order
    suspend fun createNativeSubscriptionOrder(planId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val token = appContext?.let { UserManager.getInstance(it).currentUser().bearerToken }
            if (token.isNullOrEmpty()) throw ApiException("Not logged in")

            val body = JSONObject().apply {
                put("plan_id", planId)
            }
            sendRequest("$BASE_URL/api/v2/subscription/create-native", "POST", body, token)
        }
    }
    
    // Create Native guest subscription order
    suspend fun createGuestNativeOrder(planId: String, deviceId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                put("plan_id", planId)
                put("device_id", deviceId)
            }
            sendRequest("$BASE_URL/api/v2/guest-subscription/create-native", "POST", body)
        }
    }

    // Query payment status
    suspend fun queryOrderPaymentStatus(outTradeNo: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val token = appContext?.let { UserManager.getInstance(it).currentUser().bearerToken }
            if (token.isNullOrEmpty()) throw ApiException("Not logged in")

            val body = JSONObject().apply {
                put("out_trade_no", outTradeNo)
            }
            val response = sendRequest("$BASE_URL/api/v2/subscription/query-payment", "POST", body, token)
            // A missing "status" yields a successful Result holding an empty string, not a
            // failure.
            response.optString("status")
        }
    }
    
    // Query Guest Payment Status
    suspend fun queryGuestOrderStatus(orderNo: String, deviceId: String): Result<String> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                // The guest status endpoint takes camelCase keys even though it is under v2.
                put("orderNo", orderNo)
                put("deviceId", deviceId)
            }
            val response = sendRequest("$BASE_URL/api/v2/guest-subscription/payment-status", "POST", body)
            response.optString("status")
        }
    }
    
    // Check Guest Membership Status
    suspend fun getGuestMembership(deviceId: String): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val body = JSONObject().apply {
                put("deviceId", deviceId)
            }
            sendRequest("$BASE_URL/webpay/guest-membership", "POST", body)
        }
    }

    // Get wechat scan signature
    suspend fun getWechatScanSignature(): Result<JSONObject> = withContext(Dispatchers.IO) {
        runCatching {
            val token = appContext?.let { UserManager.getInstance(it).currentUser().bearerToken }
            if (token.isNullOrEmpty()) throw ApiException("Not logged in")
            sendRequest("$BASE_URL/api/v2/wechat/scan-signature", "POST", JSONObject(), token)
        }
    }
}
