package com.belsaren.android.footprint.api

import android.content.Context
import android.util.Log
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.VersionConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.SocketTimeoutException
import java.net.URL

object ApiService {

    private const val TAG = "ApiService"
    private const val BASE_URL = "https://api.example"

    /**
     * This must be set before any call that needs a token. While it is null, deleteAccount fails
     * as if no user were logged in.
     */
    var context: Context? = null

    // Returns the stored bearer token, or null when there is no context or no token
    private fun getStoredToken(): String? {
        val ctx = context
        if (ctx == null) {
            Log.e(TAG, "getStoredToken: Context is null")
            return null
        }
        val bearerToken = UserManager.getInstance(ctx).getUserInfo().bearerToken
        // An empty token is turned into null, so callers need only one check.
        val token = if (!bearerToken.isNullOrEmpty()) bearerToken else null
        Log.d(TAG, "getStoredToken: " + (if (!token.isNullOrEmpty()) "found" else "null/empty"))
        return token
    }

    /**
     * This runs on the IO dispatcher because HttpURLConnection blocks. Every failure, including
     * URL and network errors, comes back as a failed Result instead of being thrown.
     */
    suspend fun deleteAccount(): Result<Boolean> = withContext(Dispatchers.IO) {
        try {
            val authToken = getStoredToken()
            if (authToken.isNullOrEmpty()) {
                return@withContext Result.failure(Exception("用户未登录"))
            }

            val url = URL("https://api.example/auth/account")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "DELETE"
                connection.setRequestProperty("Authorization", "Bearer $authToken")
                connection.setRequestProperty("Content-Type", "application/json")
                // Timeouts are in milliseconds: 30000 gives 30 seconds to connect and another 30
                // to read.
                connection.connectTimeout = 30000
                connection.readTimeout = 30000

                val responseCode = connection.responseCode

                // Only 200 counts as success. Any other code, including other 2xx codes, reads the
                // error stream instead, and that stream may be null.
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
                    // The body is empty when the server sent no error stream. JSONObject("") then
                    // throws, so the message falls back to one that carries the status code.
                    val errorMessage = try {
                        JSONObject(responseText).optString("message", "删除账号失败")
                    } catch (e: Exception) {
                        "删除账号失败: $responseCode"
                    }
                    Result.failure(Exception(errorMessage))
                }
            } finally {
                // This runs after the body has been read, on success and on failure alike.
                connection.disconnect()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Delete account failed", e)
            Result.failure(e)
        }
    }

    data class SubscriptionPlan(
        val planId: String,
        val code: String,
        val name: String,
        val description: String,
        val periodDays: Int,
        val priceCent: Int,
        val priceYuan: Double,
        val active: Boolean,
    )

    data class GuestMembershipStatus(
        val isVip: Boolean,
        val expireTime: Long,
        val remainingDays: Int,
        val versionConfig: VersionConfig? = null
    )

    suspend fun getGuestMembership(deviceId: String): Result<GuestMembershipStatus> = withContext(Dispatchers.IO) {
        try {
            val url = URL("${BASE_URL}/guest/membership?device_id=$deviceId")
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.requestMethod = "GET"
                // These are 15 seconds each, half the delete timeout.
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
                // Fields absent from the body fall back to not VIP, an expire time of 0 and 0 days
                // remaining. A missing version_config gives a null config.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    Log.d(TAG, "getGuestMembership response: $responseText")
                    val json = JSONObject(responseText)
                    val versionJson = json.optJSONObject("version_config")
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
                        remainingDays = json.optInt("days_remaining", 0),
                        versionConfig = versionConfig
                    ))
                } else {
                    // The error body is read but not used here, so every non-200 status gives the
                    // same message.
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
                    // A missing "plans" key, or any plan lacking a required field, throws and
                    // fails the whole call rather than skipping that plan. An empty array gives a
                    // successful empty list.
                    val plansArray = obj.getJSONArray("plans")
                    val result = mutableListOf<SubscriptionPlan>()
                    for (i in 0 until plansArray.length()) {
                        // Description is the only optional field and defaults to an empty string.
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

}
