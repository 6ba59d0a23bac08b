/*
 * Asks the app's server to revoke a Baidu session key, on a best-effort basis. The response is
 * closed without being inspected, so any HTTP status counts as done. Exceptions are only logged as
 * warnings, and the call always returns Unit.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import com.belsaren.android.footprint.api.ApiService

class RevokeSession(private val owner: BaiduBackupManager, private val sessionKey: String) {
    suspend operator fun invoke(): Unit = withContext(Dispatchers.IO) {
        try {
            val revokeJson = JSONObject().apply {
                put("session_key", sessionKey)
            }
            val body = revokeJson.toString()
                .toRequestBody("application/json".toMediaType())

            val request = Request.Builder()
                .url("${ApiService.BASE_URL}/api/baidu/revoke")
                .post(body)
                .header("Content-Type", "application/json")
                .build()

            // Closing the response releases the connection. The status and body are never read.
            owner.client.newCall(request).execute().close()
            Log.d("BaiduBackupManager", "Baidu session revoked via server")
        } catch (e: Exception) {
            Log.w("BaiduBackupManager", "revokeSession error (ignored): ${e.message}")
        }
    }
}
