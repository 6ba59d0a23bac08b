/*
 * Wraps the app's backend REST calls in one object that turns JSON responses into small data
 * classes. Blocking methods call sendRequest directly and throw on failure. Suspend methods switch
 * to Dispatchers.IO and return a Result: some wrap sendRequest in runCatching, others open their
 * own HttpURLConnection. BASE_URL is read again on every access, so a new property or preference
 * value applies to the next request. appContext is shared state: while it is null, stored-token
 * lookups through UserManager yield no token, and verifyGooglePlayPurchase cannot update local VIP
 * status.
 */
package com.belsaren.android.footprint.api

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.belsaren.android.footprint.Manager.GuestMembershipManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.NativeOrderResponse
import com.belsaren.android.footprint.model.VersionConfig
import delegate.PreferenceDelegate
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * API 服务类
 *
 * The app's backend client: one object for every REST call. The server address is a setting:
 * the system property "footprint.api.base_url", else the preference "api_base_url", else the
 * built-in host.
 */
object ApiService {

    /**
     * The same string is written out by hand in sendRequest, rebindWechat and
     * verifyGooglePlayPurchase, so log filtering by this tag catches every method.
     */
    private const val TAG = "ApiService"
    /**
     * Last fallback for BASE_URL, used only when neither the system property nor the preference
     * gives a non-blank value.
     */
    private const val DEFAULT_BASE_URL = "https://api.example"

    internal val BASE_URL: String
        get() = System.getProperty("footprint.api.base_url")?.takeIf { it.isNotBlank() }
            ?: appContext?.getSharedPreferences(PreferenceDelegate.PREFS_NAME, Context.MODE_PRIVATE)
                ?.getString("api_base_url", null)?.takeIf { it.isNotBlank() }
            ?: DEFAULT_BASE_URL
    /**
     * While this is null, the preference step of BASE_URL is skipped and no stored token can be
     * read, so deleteAccount and bindGuestOrders fail as not logged in and rebindWechat returns
     * null.
     */
    var appContext: Context? = null

    /**
     * Built from server fields by loginWithWechat and refreshToken; rebindWechat fills tokenType
     * and both lifetimes with fixed values instead.
     */
    data class LoginResponse(
        val bearerToken: String,
        val refreshToken: String,
        val tokenType: String,
        val expiresIn: Int,
        val refreshExpiresIn: Int,
        val user: UserInfo
    )

    /**
     * One element of the plans array read by getSubscriptionPlans; priceCent and priceYuan both
     * come from the server, and neither is computed from the other.
     */
    data class SubscriptionPlan(
        val planId: String,
        val code: String,
        val name: String,
        val description: String,
        val periodDays: Int,
        val priceCent: Int,          // 分
        val priceYuan: Double,       // 元
        val active: Boolean          // 是否可用
    )

    /**
     * planId repeats the caller's argument rather than a server value; orderId and durationDays
     * are 0 and prepayId is empty when the server omits them.
     */
    data class GuestOrderResponse(
        val orderId: Int,            // 订单ID
        val outTradeNo: String,      // 商户订单号
        val prepayId: String,        // 预支付ID
        val planId: String,
        val durationDays: Int
    )

    /**
     * Missing fields give false and 0, and versionConfig stays null when the response has no
     * version_config object.
     */
    data class GuestMembershipStatus(
        val isVip: Boolean,                  // false=过期, true=有效
        val expireTime: Long,
        val daysRemaining: Int,              // 剩余天数
        val versionConfig: VersionConfig? = null  // 版本配置
    )

    /**
     * isPaid and subscriptionUpdated are separate flags, so a paid order can still report that
     * membership was not yet extended; subscriptionEndAt is 0 unless set.
     */
    data class PaymentStatusResult(
        val status: String,
        val tradeState: String,
        val tradeStateDesc: String,
        val transactionId: String,           // 交易号
        val successTime: String,             // 成功时间
        val subscriptionUpdated: Boolean,    // 会员权益是否已更新
        val isPaid: Boolean,                 // 是否已支付
        val subscriptionEndAt: Long = 0      // 到期时间
    )

    /**
     * The parsers fill nickname and avatarUrl with optString, which gives an empty string rather
     * than null for a missing key.
     */
    data class UserInfo(
        val id: String,
        val openid: String,
        val nickname: String?,
        val avatarUrl: String?,
        val isVip: Boolean = false,
        val vipExpireTime: Long = 0L
    )

    /**
     * Blocking call, so it must run off the main thread. On 2xx it returns the body parsed as a
     * JSON object. On 401 it throws ApiException, and on any other status an Exception carrying
     * the server's message. Every exception is logged and rethrown, and the connection is closed
     * in every case.
     */
    fun sendRequest(
        urlString: String,
        method: String,
        jsonBody: JSONObject? = null,
        bearerToken: String? = null
    ): JSONObject {
        val url = URL(urlString)
        // The prefix test is case-sensitive, but the else branch still handles https URLs, because
        // HttpsURLConnection extends HttpURLConnection and every call below uses only the base
        // type.
        val connection = if (urlString.startsWith("https")) {
            url.openConnection() as HttpsURLConnection
        } else {
            url.openConnection() as HttpURLConnection
        }

        return try {
            connection.requestMethod = method
            // Both limits are 15 s; hitting one throws SocketTimeoutException, which the catch
            // below logs and rethrows unchanged.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Content-Type", "application/json")
            connection.setRequestProperty("User-Agent", "FootPrint-Android")

            // Add authentication header if token exists
            bearerToken?.let {
                connection.setRequestProperty("Authorization", "Bearer $it")
            }

            // The body is written only for methods other than GET, so a body passed with GET is
            // dropped without any error.
            jsonBody?.let {
                if (method != "GET") {
                    // doOutput has to be set before outputStream is requested, and the body has to
                    // be fully written before responseCode is read.
                    connection.doOutput = true
                    val outputStream = OutputStreamWriter(connection.outputStream, "UTF-8")
                    outputStream.write(it.toString())
                    outputStream.flush()
                    outputStream.close()
                }
            }

            // Reading responseCode is what sends the request and waits for the status line.
            val responseCode = connection.responseCode
            // Any 2xx counts as success, but the body must parse as a JSON object; otherwise the
            // JSONObject constructor throws and the caller gets that exception.
            if (responseCode in 200..299) {
                val reader = BufferedReader(InputStreamReader(connection.inputStream, "UTF-8"))
                val response = reader.readText()
                reader.close()
                JSONObject(response)
            } else {
                // errorStream is null when the server sent no error body, so an empty body is
                // used instead.
                val errorReader = connection.errorStream?.let { BufferedReader(InputStreamReader(it, "UTF-8")) }
                val errorResponse = errorReader?.readText() ?: ""
                errorReader?.close()
                Log.e("ApiService", "HTTP请求失败，响应码: $responseCode, 错误信息: $errorResponse")
                // A 401 ends as ApiException whatever the body holds, so callers can tell an
                // expired token apart from the other failures below.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    throw ApiException("Token已过期")
                }
                // A 500 with body {"message":"x"} throws Exception("x"). A JSON body without
                // message gives the generic text, and a non-JSON or empty body (e.g. HTML from a
                // 502) gives the text with code 502.
                val message = try {
                    JSONObject(errorResponse).optString("message", "请求失败")
                } catch (e: Exception) {
                    "HTTP请求失败，响应码: $responseCode"
                }
                throw Exception(message)
            }
        } catch (e: Exception) {
            Log.e("ApiService", "HTTP请求异常", e)
            throw e
        } finally {
            connection.disconnect()
        }
    }

    /**
     * Exchanges a WeChat authorization code for tokens. The token keys are camelCase and the rest
     * are snake_case, and a missing required key throws JSONException. Nothing is stored here; the
     * caller must persist the result.
     */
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

        val bearerToken = response.getString("bearerToken")
        val refreshToken = response.getString("refreshToken")
        val tokenType = response.getString("token_type")
        val expiresIn = response.getInt("expires_in")
        val refreshExpiresIn = response.getInt("refresh_expires_in")
        val userJson = response.getJSONObject("user")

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

    /**
     * Parses the response exactly like loginWithWechat; the returned refresh token is the server's
     * new one, not the argument passed in.
     */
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

    /**
     * Uses its own connection so that every failure, including network errors, comes back as
     * Result.failure instead of being thrown. Only 200 counts as success, so 204 is reported as a
     * failure.
     */
    suspend fun deleteAccount(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // If appContext is null, the token is null and the call fails as not logged in.
            val authToken = getStoredToken()
            if (authToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("用户未登录"))
            }

            val url = URL("$BASE_URL/auth/account")
            // The cast works for https URLs too, since HttpsURLConnection is a subclass.
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "DELETE"
                connection.setRequestProperty("Authorization", "Bearer $authToken")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                val responseCode = connection.responseCode

                // The success body is read but not used; only the status decides the result.
                val responseText = if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { inputStream ->
                        inputStream.bufferedReader().use { it.readText() }
                    }
                } else {
                    connection.errorStream?.use { inputStream ->
                        inputStream.bufferedReader().use { it.readText() }
                    } ?: ""
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.i(TAG, "Account deleted successfully")
                    Result.success(true)
                } else {
                    // With a 403 and body {"message":"m"} the failure carries "m"; with an empty
                    // or non-JSON body it carries the text with the code.
                    val errorMessage = try {
                        JSONObject(responseText).optString("message", "删除账号失败")
                    } catch (e: Exception) {
                        "删除账号失败: $responseCode"
                    }
                    Result.failure(Exception(errorMessage))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Delete account failed", e)
            Result.failure(e)
        }
    }

    /**
     * Sends an empty JSON object, so sendRequest writes "{}" as a POST body. A 401 surfaces as
     * ApiException, and only the user object of the response is read.
     */
    fun verifyToken(token: String): UserInfo {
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
        // Same lookup as getStoredToken written inline: a null context or an empty token both end
        // as null.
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

        // Without a token no request is made, and null comes back, just as for an "unchanged"
        // binding, so callers cannot tell the two cases apart from the return value.
        if (token == null) {
            Log.e("ApiService", "rebindWechat failed: No stored token")
            return null
        }

        // Optional device fields are sent only when non-null.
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

        // The result is discarded; the call only requires bind_status to be present and throws
        // JSONException if it is missing.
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
            
        // Each token falls back in order. The access token is access_token, then bearerToken, then
        // the token just sent. The refresh token is refresh_token, then the stored refresh token,
        // then an empty string.
        val newRefreshToken = response.optString("refresh_token")
            .takeIf { it.isNotEmpty() }
            ?: appContext?.let { UserManager.getInstance(it).currentUser().refreshToken }
            ?: ""

        // tokenType and both lifetimes are fixed here, not taken from the server: 86400 s is one
        // day and 7776000 s is 90 days.
        return LoginResponse(
            bearerToken = newAccessToken,
            refreshToken = newRefreshToken,
            tokenType = "Bearer",
            expiresIn = 86400, // 默认值
            refreshExpiresIn = 7776000, // 默认值
            user = user
        )
    }

    // Create guest subscription order (H5)
    suspend fun createGuestOrder(deviceId: String, planId: String): Result<GuestOrderResponse> = withContext(Dispatchers.IO) {
        // runCatching turns anything sendRequest throws, ApiException included, into
        // Result.failure. This endpoint takes camelCase planId and deviceId, while the native
        // order takes snake_case keys.
        runCatching {
            val body = JSONObject().apply {
                put("planId", planId)
                put("deviceId", deviceId)
                put("trade_type", "MWEB")
            }
            val json = sendRequest("$BASE_URL/webpay/guest-order", "POST", body)
            GuestOrderResponse(
                orderId = json.optInt("order_id", 0),
                outTradeNo = json.getString("out_trade_no"),
                prepayId = json.optString("prepay_id", ""),
                planId = planId,
                durationDays = json.optInt("duration_days", 0)
            )
        }
    }

    // Create Native guest subscription order
    suspend fun createGuestNativeOrder(deviceId: String, planId: String): Result<NativeOrderResponse> = withContext(Dispatchers.IO) {
        // code_url is required. durationDays comes from the nested plan object and defaults to 30,
        // while the H5 order defaults it to 0.
        runCatching {
            val body = JSONObject().apply {
                put("plan_id", planId)
                put("device_id", deviceId)
            }
            val json = sendRequest("$BASE_URL/api/v2/guest-subscription/create-native", "POST", body)
            NativeOrderResponse(
                orderId = json.optInt("order_id", 0),
                outTradeNo = json.getString("out_trade_no"),
                codeUrl = json.getString("code_url"),
                planId = planId,
                durationDays = json.optJSONObject("plan")?.optInt("duration_days", 30) ?: 30
            )
        }
    }

    data class WechatLoginRequest(
        val code: String,
        val deviceId: String,
        val appVersion: String,
        val deviceModel: String
    )

    /**
     * Holds the four values of a scan-login signature as strings, the timestamp included.
     */
    data class WechatScanSignature(
        val appId: String,
        val timestamp: String,
        val noncestr: String,
        val signature: String
    )

    /**
     * Attaches the guest orders of a device to the logged-in account. A 200 without a bound field
     * gives success(false), which is distinct from the failure returned for any other status.
     */
    suspend fun bindGuestOrders(deviceId: String): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            // Look up the stored bearer token; an empty token counts as missing
            val ctx = appContext
            // An empty stored token is treated like a missing one, so no request is made.
            val token = if (ctx == null) {
                Log.e(TAG, "getStoredToken: Context is null")
                null
            } else {
                val storedToken = UserManager.getInstance(ctx).currentUser().bearerToken
                    ?.takeIf { it.isNotEmpty() }
                Log.d(TAG, "getStoredToken: " + if (!storedToken.isNullOrEmpty()) "found" else "null/empty")
                storedToken
            }
            if (token.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("用户未登录"))
            }

            val url = java.net.URL("$BASE_URL/guest/bind")
            val connection = url.openConnection() as java.net.HttpURLConnection
            try {
                connection.requestMethod = "POST"
                connection.setRequestProperty("Authorization", "Bearer $token")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.doOutput = true
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                val requestBody = JSONObject().apply {
                    put("device_id", deviceId)
                }

                // use closes the stream, which finishes the body before responseCode sends the
                // request.
                connection.outputStream.use { output ->
                    output.write(requestBody.toString().toByteArray(Charsets.UTF_8))
                }

                val responseCode = connection.responseCode
                val responseBody = if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                    connection.inputStream.bufferedReader(Charsets.UTF_8).use { it.readText() }
                } else {
                    // The error body is read but not used, so every non-200 reports the same fixed
                    // message.
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                }

                if (responseCode == java.net.HttpURLConnection.HTTP_OK) {
                    val json = JSONObject(responseBody)
                    val bound = json.optBoolean("bound", false)
                    Result.success(bound)
                } else {
                    Result.failure(Exception("绑定订单失败"))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Bind guest orders failed", e)
            Result.failure(e)
        }
    }

    // Returns the stored bearer token, or null when there is no context or no token
    private fun getStoredToken(): String? {
        val ctx = appContext
        if (ctx == null) {
            Log.e(TAG, "getStoredToken: Context is null")
            return null
        }
        val bearerToken = UserManager.getInstance(ctx).currentUser().bearerToken
        // Normalizes an empty token to null, so callers only need a null check, though they use
        // isNullOrEmpty anyway.
        val token = if (!bearerToken.isNullOrEmpty()) bearerToken else null
        Log.d(TAG, "getStoredToken: " + (if (!token.isNullOrEmpty()) "found" else "null/empty"))
        return token
    }

    /**
     * Needs no token; the device is identified only by the query parameter. Only 200 is parsed,
     * and every other status returns one fixed failure message.
     */
    suspend fun getGuestMembership(deviceId: String): Result<GuestMembershipStatus> = withContext(Dispatchers.IO) {
        try {
            val url = URL("${BASE_URL}/guest/membership?device_id=$deviceId")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.connectTimeout = 15000
                connection.readTimeout = 15000
                val responseCode = connection.responseCode
                val responseText = if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { inputStream ->
                        inputStream.bufferedReader().use { it.readText() }
                    }
                } else {
                    connection.errorStream?.use { errorStream ->
                        errorStream.bufferedReader().use { it.readText() }
                    } ?: ""
                }
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Logs the full response body at debug level.
                    Log.d(TAG, "getGuestMembership response: $responseText")
                    val json = JSONObject(responseText)
                    val versionJson = json.optJSONObject("version_config")
                    // Missing version fields default to 1, 1 and an empty download URL.
                    val versionConfig = versionJson?.let {
                        VersionConfig(
                            latestVersionCode = it.optInt("latest_version_code", 1),
                            minVersionCode = it.optInt("min_version_code", 1),
                            downloadUrl = it.optString("download_url", "")
                        )
                    }
                    Log.d(TAG, "Parsed guest version config: $versionConfig")
                    Result.success(GuestMembershipStatus(
                        isVip = json.optBoolean("is_vip", false),
                        expireTime = json.optLong("expire_time", 0),
                        daysRemaining = json.optInt("days_remaining", 0),
                        versionConfig = versionConfig
                    ))
                } else {
                    Result.failure(Exception("获取会员状态失败"))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Get guest membership failed", e)
            Result.failure(e)
        }
    }

    /**
     * Needs no token. A plan missing any required key, or one of the wrong type, fails the whole
     * list. Inactive plans are kept, so filtering on active is left to the caller.
     */
    suspend fun getSubscriptionPlans(): Result<List<SubscriptionPlan>> = withContext(Dispatchers.IO) {
        try {
            val url = URL("${BASE_URL}/billing/plans")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                connection.setRequestProperty("Content-Type", "application/json")
                connection.connectTimeout = 15000
                connection.readTimeout = 15000

                val responseCode = connection.responseCode
                val responseText = if (responseCode == HttpURLConnection.HTTP_OK) {
                    connection.inputStream.use { inputStream ->
                        inputStream.bufferedReader().use { it.readText() }
                    }
                } else {
                    connection.errorStream?.use { errorStream ->
                        errorStream.bufferedReader().use { it.readText() }
                    } ?: ""
                }

                if (responseCode == HttpURLConnection.HTTP_OK) {
                    val obj = JSONObject(responseText)
                    // Throws JSONException when plans is absent, which the generic catch below
                    // turns into a failure.
                    val plansArray = obj.getJSONArray("plans")
                    val result = mutableListOf<SubscriptionPlan>()
                    for (i in 0 until plansArray.length()) {
                        val item = plansArray.getJSONObject(i)
                        result.add(
                            SubscriptionPlan(
                                planId = item.getString("planId"),
                                code = item.getString("code"),
                                name = item.getString("name"),
                                description = item.optString("description", ""),
                                periodDays = item.getInt("period_days"),
                                priceCent = item.getInt("price_cent"),
                                priceYuan = item.getDouble("price_yuan"),
                                active = item.getBoolean("active")
                            )
                        )
                    }
                    Result.success(result)
                } else {
                    val errorMessage = try {
                        JSONObject(responseText).optString("message", "获取套餐列表失败")
                    } catch (e: Exception) {
                        "获取套餐列表失败"
                    }
                    Result.failure(Exception(errorMessage))
                }
            } finally {
                connection.disconnect()
            }
        } catch (e: SocketTimeoutException) {
            Log.e(TAG, "Get subscription plans failed (timeout)", e)
            Result.failure(Exception("网络请求超时,请检查网络连接后重试"))
        } catch (e: Exception) {
            Log.e(TAG, "Get subscription plans failed", e)
            Result.failure(e)
        }
    }


    /**
     * 验证 Google Play 购买
     */
    suspend fun verifyGooglePlayPurchase(
        outTradeNo: String,
        purchaseToken: String,
        productId: String,
        packageName: String
    ): Result<Boolean> = withContext(Dispatchers.IO) {
        // Declared outside the try so that finally can disconnect even when a later step throws.
        var urlConnection: HttpURLConnection? = null

        try {
            // 获取认证token（可选，游客可以购买）
            val token = getStoredToken()

            val baseUrl = BASE_URL
            val url = URL("$baseUrl/billing/google/verify")

            // The scheme test only picks the static type; both branches send the same request.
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
            
            // String.toByteArray() encodes UTF-8 by default, which matches the declared JSON
            // content type.
            urlConnection.outputStream.use { os ->
                os.write(requestBody.toString().toByteArray())
            }

            val responseCode = urlConnection.responseCode
            // Only exactly 200 is treated as success; any other 2xx is handled as an error.
            val responseBody = if (responseCode == 200) {
                urlConnection.inputStream.bufferedReader().use { it.readText() }
            } else {
                urlConnection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            }
            
            Log.d("ApiService", "Verify response code: $responseCode, body: $responseBody")
            
            // Success needs both HTTP 200 and "success": true. It returns success(true) even when
            // no subscription object comes back or the context is null, in which case no local
            // state changes.
            if (responseCode == 200) {
                val jsonResponse = JSONObject(responseBody)
                val success = jsonResponse.optBoolean("success", false)
                if (success) {
                    // 验证成功,更新本地VIP状态
                    val subscription = jsonResponse.optJSONObject("subscription")
                    if (subscription != null) {
                        val isActive = subscription.optBoolean("is_active", false)
                        val endTime = subscription.optLong("end_time", 0)
                        
                        Log.d("ApiService", "Google Play verification successful, updating local status: isActive=$isActive, endTime=$endTime")
                        
                        // 更新游客会员状态
                        val context = appContext
                        if (context != null) {
                            // The guest record is updated first and unconditionally, so guest
                            // membership reflects the purchase even when a user is logged in.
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
                    Result.success(true)
                } else {
                    // A 200 with success false, or with no success field, becomes a failure with
                    // the server's message.
                    Result.failure(Exception(jsonResponse.optString("message", "验证失败")))
                }
            } else {
                // A 400 with body {"message":"bad token"} yields "bad token"; an empty body yields
                // the fallback text with 400.
                val errorMsg = try {
                    val jsonResponse = JSONObject(responseBody)
                    jsonResponse.optString("message", "验证请求失败: $responseCode")
                } catch (e: Exception) {
                    "验证请求失败: $responseCode"
                }
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e("ApiService", "Verify Google purchase failed", e)
            Result.failure(e)
        } finally {
            // The safe call handles a URL that threw before the connection was opened.
            urlConnection?.disconnect()
        }
    }

}
