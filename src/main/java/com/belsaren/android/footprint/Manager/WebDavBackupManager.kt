/*
 * Talks to a WebDAV server with blocking OkHttp calls that run on the IO dispatcher. Each public
 * operation takes an explicit config and builds a fresh client with Basic authentication. Failing
 * status codes go through httpError, and thrown exceptions become a failed Result. listBackups
 * passes the multistatus body to parseBackupList, which keeps per-response state while it streams
 * XML events and collects one entry per plain file.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.util.Log
import android.util.Xml
import com.belsaren.android.footprint.Manager.WebDavBackupManager.BackupFileInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.xmlpull.v1.XmlPullParser
import java.io.File
import java.io.StringReader
import java.net.URLDecoder
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * WebDAV 备份：在服务器地址下的 [BACKUP_DIR] 目录中按年份存放 footprint_<年>.csv。
 * 连接测试用 PROPFIND（Depth 0），列出备份用 PROPFIND（Depth 1），上传前用 MKCOL 建目录再 PUT。
 * 服务器地址与账号来自偏好设置（默认坚果云，自定义服务器另存一组）。
 */
class WebDavBackupManager private constructor(private val context: Context) {

    /** 一个远程备份文件 */
    data class BackupFileInfo(val name: String, val size: Long, val lastModified: Date)

    /** 一组 WebDAV 连接参数 */
    data class WebDavConfig(val serverUrl: String, val username: String, val password: String)

    /** 当前配置（保存设置时写入，地址去掉末尾的 "/"） */
    var serverUrl: String = ""
    var username: String = ""
    var password: String = ""
    var isConfigured: Boolean = false

    companion object {
        private const val TAG = "WebDavBackupManager"

        /** 服务器上存放备份文件的目录 */
        const val BACKUP_DIR = "footprint"

        /**
         * The fixed request body asks for the properties the parser looks at. getlastmodified is
         * requested, but its value is not used.
         */
        private const val PROPFIND_BODY = """<?xml version="1.0" encoding="utf-8"?>
<d:propfind xmlns:d="DAV:"><d:prop><d:displayname/><d:getcontentlength/><d:getlastmodified/><d:resourcetype/></d:prop></d:propfind>"""

        /**
         * Volatile publishes the instance to other threads. The second null check inside
         * synchronized stops two threads that both saw null from each creating a manager. Only the
         * application context is stored.
         */
        @Volatile
        private var instance: WebDavBackupManager? = null

        fun getInstance(context: Context): WebDavBackupManager {
            return instance ?: synchronized(this) {
                instance ?: WebDavBackupManager(context.applicationContext).also { instance = it }
            }
        }

        /** 带 Basic 认证的 HTTP 客户端 */
        fun createClient(username: String, password: String): OkHttpClient {
            // The credential is encoded once. The interceptor then sets the Authorization header
            // on every request this client sends, including PROPFIND and MKCOL. The long write
            // timeout covers uploads.
            val credential = Credentials.basic(username, password)
            return OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    chain.proceed(chain.request().newBuilder().header("Authorization", credential).build())
                }
                .build()
        }
    }

    /**
     * Surrounding spaces and all trailing slashes are removed, so a server URL given as "x//"
     * becomes "x" and dirUrl yields "x/footprint/".
     */
    private fun baseUrl(config: WebDavConfig): String = config.serverUrl.trim().trimEnd('/')

    private fun dirUrl(config: WebDavConfig): String = "${baseUrl(config)}/$BACKUP_DIR/"

    /**
     * Depth "0" asks about the resource itself, and "1" asks about it and its direct children.
     */
    private fun propfind(url: String, depth: String): Request = Request.Builder()
        .url(url)
        .header("Depth", depth)
        .method("PROPFIND", PROPFIND_BODY.toRequestBody("application/xml; charset=utf-8".toMediaType()))
        .build()

    /**
     * Turns a failing status into a user-facing message. 401 and 403 share the credentials
     * message.
     */
    private fun httpError(code: Int): Exception = when (code) {
        401, 403 -> Exception("认证失败，请检查用户名和密码 (HTTP $code)")
        404 -> Exception("服务器地址不存在 (HTTP 404)")
        else -> Exception("服务器返回错误 (HTTP $code)")
    }

    /** 测试连接：对服务器地址发 PROPFIND（Depth 0），2xx/207 为成功。 */
    suspend fun testConnection(config: WebDavConfig): Result<Unit> = withContext(Dispatchers.IO) {
        // runCatching turns network exceptions and httpError throws into a failed Result, and use
        // closes the response.
        runCatching {
            createClient(config.username, config.password)
                .newCall(propfind("${baseUrl(config)}/", "0")).execute().use { response ->
                    if (!response.isSuccessful) throw httpError(response.code)
                }
        }
    }

    /** 列出备份目录中的文件；目录尚不存在时为空列表。 */
    suspend fun listBackups(config: WebDavConfig): Result<List<BackupFileInfo>> = withContext(Dispatchers.IO) {
        runCatching {
            createClient(config.username, config.password)
                .newCall(propfind(dirUrl(config), "1")).execute().use { response ->
                    when {
                        // 404 is checked before isSuccessful, so a missing backup directory gives
                        // an empty list instead of an error.
                        response.code == 404 -> emptyList()
                        !response.isSuccessful -> throw httpError(response.code)
                        else -> parseBackupList(this@WebDavBackupManager, response.body?.string() ?: "")
                    }
                }
        }
    }

    /** 上传文件为备份目录下的 fileName（同名覆盖）；目录不存在时先创建。 */
    suspend fun uploadBackup(file: File, fileName: String, config: WebDavConfig): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // One client serves both requests, so MKCOL and PUT carry the same credentials.
            val client = createClient(config.username, config.password)
            // MKCOL on an existing folder answers 405; only other failures stop the upload.
            client.newCall(Request.Builder().url(dirUrl(config)).method("MKCOL", null).build()).execute().use { response ->
                if (!response.isSuccessful && response.code != 405) throw httpError(response.code)
            }
            // The target is the directory URL plus fileName, and the body is streamed from the
            // file as text/csv.
            val put = Request.Builder()
                .url(dirUrl(config) + fileName)
                .put(file.asRequestBody("text/csv".toMediaType()))
                .build()
            client.newCall(put).execute().use { response ->
                if (!response.isSuccessful) throw httpError(response.code)
            }
            Log.i(TAG, "uploaded $fileName (${file.length()} bytes)")
            // Unit makes the runCatching value a Result of Unit.
            Unit
        }
    }
}

/**
 * Builds one entry per response element that is not a collection and whose name does not end in
 * "/". Size comes from getcontentlength, and lastModified is the time of parsing.
 */
internal fun parseBackupList(manager: WebDavBackupManager, xml: String): List<BackupFileInfo> {
    val files = mutableListOf<BackupFileInfo>()
    try {
        val factory = Xml.newPullParser()
        // Servers prefix the DAV: elements (d:response, D:href); with namespaces on, name is the
        // local part that the checks below compare.
        factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        factory.setInput(StringReader(xml))
        // The per-response fields are reset at each response start tag. text holds the latest TEXT
        // event and is read when the enclosing end tag arrives.
        var eventType = factory.eventType
        var currentFileName = ""
        var currentFileSize = 0L
        var isResponse = false
        var isCollection = false
        var text = ""

        while (eventType != XmlPullParser.END_DOCUMENT) {
            // name is null for TEXT events. Kotlin's equals on a null receiver returns false, so
            // no tag branch matches then.
            val tagName = factory.name
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    when {
                        tagName.equals("response", ignoreCase = true) -> {
                            isResponse = true
                            isCollection = false
                            currentFileName = ""
                            currentFileSize = 0
                        }
                        tagName.equals("collection", ignoreCase = true) -> {
                            isCollection = true
                        }
                        tagName.equals("prop", ignoreCase = true) -> {
                            // 属性标签
                        }
                    }
                }
                XmlPullParser.TEXT -> text = factory.text
                XmlPullParser.END_TAG -> {
                    when {
                        tagName.equals("response", ignoreCase = true) -> {
                            // Leaving out collections and slash-ended names keeps the directory's
                            // own Depth 1 entry out of the list.
                            if (!isCollection && currentFileName.isNotEmpty() && !currentFileName.endsWith("/")) {
                                files.add(BackupFileInfo(currentFileName, currentFileSize, Date()))
                            }
                            isResponse = false
                        }
                        tagName.equals("href", ignoreCase = true) && isResponse -> {
                            var name = text.trim()
                            // 取最后一段路径，目录保留末尾的 "/"
                            val slashIndex = name.trimEnd('/').lastIndexOf('/')
                            if (slashIndex != -1) {
                                name = name.substring(slashIndex + 1)
                            }
                            // If decoding fails, the raw segment is kept.
                            try {
                                name = URLDecoder.decode(name, "UTF-8")
                            } catch (e: Exception) {
                                // 忽略解码错误
                            }
                            currentFileName = name
                        }
                        tagName.equals("displayname", ignoreCase = true) && isResponse -> {
                            val displayName = text.trim()
                            // displayname replaces the href-derived name only when none was set
                            // yet or both are already equal. Otherwise the decoded href segment is
                            // used.
                            if (displayName.isNotEmpty() && (currentFileName.isEmpty() || currentFileName == displayName)) {
                                currentFileName = displayName
                            }
                        }
                        tagName.equals("getcontentlength", ignoreCase = true) && isResponse -> {
                            // A missing or non-numeric length becomes 0.
                            currentFileSize = text.trim().toLongOrNull() ?: 0L
                        }
                        tagName.equals("getlastmodified", ignoreCase = true) && isResponse -> {
                            // 忽略修改时间解析，使用当前时间
                        }
                    }
                }
            }
            eventType = factory.next()
        }
    } catch (e: Exception) {
        // Any parse error ends here. It is logged and passed on to the caller.
        Log.e("WebDavBackupManager", "XML Parse success", e)
        // Rethrowing makes runCatching in listBackups return a failed Result.
        throw e
    }
    return files
}
