/*
 * Fetches the four values a WeChat scan needs (app id, timestamp, nonce string and signature) from
 * the backend on the IO dispatcher and returns them in a Result.
 */
package com.belsaren.android.footprint.api

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun ApiService.getWechatScanSignature(): Result<ApiService.WechatScanSignature> = withContext(Dispatchers.IO) {
    try {
        val url = "${ApiService.BASE_URL}/auth/scan/signature"
        val response = ApiService.sendRequest(url, "GET", null, null)
        // getString throws when a key is missing, so any absent field ends in the logged failure
        // branch.
        val appId = response.getString("appid")
        val timestamp = response.getString("timestamp")
        val nonceStr = response.getString("noncestr")
        val signature = response.getString("signature")
        Result.success(ApiService.WechatScanSignature(appId, timestamp, nonceStr, signature))
    } catch (e: Exception) {
        Log.e("ApiService", "Get WeChat scan signature failed", e)
        Result.failure(e)
    }
}
