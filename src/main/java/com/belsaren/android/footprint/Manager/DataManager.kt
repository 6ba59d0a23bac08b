/*
 * Fetches version info with one blocking GET on HttpURLConnection. The JSON body is parsed with
 * Gson and wrapped in Response together with the status code. The connection is always
 * disconnected in finally, on success, on an error status and on an exception.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.belsaren.android.footprint.api.ApiService
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

/**
 * 版本信息接口（VersionManager 使用）：GET {BASE_URL}/app/version，
 * 返回 {"success": true, "data": {"currentVersion", "latestVersion", "minVersion"}}。
 */
class DataManager(private val context: Context) {

    /** HTTP 响应：状态码与解析后的 JSON 正文（非 2xx 时为 null）。 */
    class Response<T>(val code: Int, private val body: T?) {
        /**
         * Only 2xx counts as success, and for those codes body holds the parsed object.
         */
        val isSuccessful: Boolean get() = code in 200..299
        fun body(): T? = body
    }

    /** 阻塞调用，须在后台线程执行。 */
    fun getVersionInfo(): Response<JsonObject> {
        val connection = URL("${ApiService.BASE_URL}/app/version").openConnection() as HttpURLConnection
        return try {
            connection.requestMethod = "GET"
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            // Reading responseCode makes the request. Network errors throw from here to the
            // caller, after finally has run.
            val code = connection.responseCode
            val body = if (code in 200..299) {
                // Malformed JSON or a body that is not an object throws out of getVersionInfo, not
                // a null body.
                connection.inputStream.bufferedReader().use { JsonParser.parseString(it.readText()).asJsonObject }
            } else {
                // For non-2xx codes the body is not read at all, and only the code is kept.
                null
            }
            Response(code, body)
        } finally {
            connection.disconnect()
        }
    }
}
