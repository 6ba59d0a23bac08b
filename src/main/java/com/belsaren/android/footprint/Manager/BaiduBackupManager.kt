/*
 * Wraps Baidu netdisk REST calls behind one process-wide instance whose methods run their blocking
 * OkHttp calls on Dispatchers.IO and turn caught exceptions into Result.failure. Login state
 * (access token, session key, expiry and account names) lives in PrefsStore.sharedInstance.
 * exchangeCodeForToken writes that state, revokeSession clears it, and most file operations begin
 * with getValidAccessToken, which reads it and calls refreshAccessToken once the token is inside
 * the refresh window. Listing, metadata, create, delete and user-info calls go to panHost, and
 * content upload goes to pcsHost; both are re-read from system properties on each access. An
 * upload must run precreate, then superfile2, then create, all sharing one uploadid and block
 * list; a download first resolves an fs_id to a dlink and then streams it.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import app.prefs.PrefsStore
import com.belsaren.android.footprint.api.ApiService
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * getValidAccessToken subtracts this from the stored expiry. With an expiry of 1,000,000 ms, the
 * cached token is returned only while the clock reads below 700,000 ms; after that a refresh is
 * attempted.
 */
private const val REFRESH_THRESHOLD_MS = 5 * 60 * 1000L // 提前5分钟刷新

/**
 * 百度网盘备份管理器，封装百度网盘开放平台 REST API。
 * 支持：授权码换 Token（经服务端中间件）、刷新/注销、用户信息、列出/上传（precreate、superfile2、
 * create）/下载/删除文件、旧备份迁移。
 * 网盘接口地址是设置项：系统属性 footprint.baidu.pan_url / footprint.baidu.pcs_url，缺省为百度的地址。
 */
class BaiduBackupManager private constructor() {

    companion object {
        @Volatile
        private var INSTANCE: BaiduBackupManager? = null

        // The context is not needed (the pieces had both forms).
        fun getInstance(context: android.content.Context? = null): BaiduBackupManager {
            // Double-checked locking: the unlocked read covers the usual case. The second check
            // inside synchronized stops two threads that both saw null from each building a
            // manager.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BaiduBackupManager().also { INSTANCE = it }
            }
        }
    }

    /**
     * Every request from this manager, including the backend token exchange and file downloads,
     * goes through this one client. Connecting may take up to 30 seconds, and a single read or
     * write may wait up to 60.
     */
    internal val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    /** 网盘开放平台接口地址（文件、用户信息） */
    internal val panHost: String
        get() = System.getProperty("footprint.baidu.pan_url")?.trimEnd('/') ?: "https://pan.baidu.com"

    /** 网盘上传（superfile2）接口地址 */
    internal val pcsHost: String
        get() = System.getProperty("footprint.baidu.pcs_url")?.trimEnd('/') ?: "https://d.pcs.baidu.com"

    /**
     * 百度备份文件信息
     */
    data class BackupFileInfo(
        val fsId: Long,
        val path: String,
        val name: String,
        val size: Long,
        val modifiedDate: Date
    )

    /** 用服务器中间件将授权码换取 access_token 和 session_key */
    suspend fun exchangeCodeForToken(code: String): Result<String> = withContext(Dispatchers.IO) {
        /**
         * Network errors and JSON parse errors thrown anywhere below are caught at the end and
         * returned as Result.failure, so callers never see a throw.
         */
        try {
            // The code is trimmed before sending, so leading or trailing whitespace never reaches
            // the server.
            val json = JSONObject().apply { put("code", code.trim()) }
            val body = json.toString()
                .toRequestBody("application/json".toMediaType())

            // The request goes to the app's own backend at ApiService.BASE_URL, not to Baidu. Its
            // JSON reply is read for access_token, expires_in and session_key.
            val request = Request.Builder()
                .url("${ApiService.BASE_URL}/api/baidu/exchange-token")
                .post(body)
                .header("Content-Type", "application/json")
                .build()

            val response = client.newCall(request).execute()
            // A missing body becomes an empty string, so the blank check below treats it as a
            // failure.
            val responseBody = response.body?.string() ?: ""

            if (!response.isSuccessful || responseBody.isBlank()) {
                return@withContext Result.failure(Exception("换取 Token 失败: $responseBody"))
            }

            val jsonResp = JSONObject(responseBody)
            val accessToken = jsonResp.optString("access_token", "")
            // expires_in is treated as seconds and multiplied by 1000 below; the fallback applies
            // when the key is absent. For example, expires_in 3600 stores an expiry of now plus
            // 3,600,000 ms.
            val expiresIn = jsonResp.optLong("expires_in", 2592000L)
            val sessionKey = jsonResp.optString("session_key", "")

            // Both values are required, because getValidAccessToken reports "not logged in" if
            // either one is blank.
            if (accessToken.isBlank() || sessionKey.isBlank()) {
                return@withContext Result.failure(Exception("换取 Token 失败: $responseBody"))
            }

            // 保存 Token 信息
            PrefsStore.sharedInstance.baiduAccessToken = accessToken
            // The session key is what getValidAccessToken later passes to refreshAccessToken.
            PrefsStore.sharedInstance.baiduSessionKey = sessionKey
            // The expiry is stored as epoch milliseconds, the same unit getValidAccessToken
            // compares against System.currentTimeMillis.
            PrefsStore.sharedInstance.baiduAccessTokenExpiry =
                System.currentTimeMillis() + expiresIn * 1000L

            // 获取用户信息
            fetchUserInfo(accessToken)

            // fetchUserInfo catches its own errors, so reaching this line means the token was
            // stored whether or not the account names were saved.
            Log.d("BaiduBackupManager", "Baidu token exchanged via server successfully")
            Result.success(accessToken)
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "exchangeCodeForToken error", e)
            Result.failure(e)
        }
    }

    /** 查询用户信息并保存 */
    internal suspend fun fetchUserInfo(accessToken: String) = withContext(Dispatchers.IO) {
        // On any failure this only logs. It returns Unit in every case and leaves previously
        // stored names untouched.
        try {
            val url =
                "$panHost/rest/2.0/xpan/nas?method=uinfo&access_token=$accessToken"
            val request = Request.Builder().url(url).get().build()
            val response = client.newCall(request).execute()
            val responseBody = response.body?.string() ?: ""
            if (response.isSuccessful && responseBody.isNotBlank()) {
                val json = JSONObject(responseBody)
                val baiduName = json.optString("baidu_name", "")
                // netdisk_name falls back to baidu_name when the key is absent, so an account that
                // reports only baidu_name stores it under both preferences. The blank checks below
                // stop empty values from overwriting saved names.
                val netdiskName = json.optString("netdisk_name", baiduName)

                if (baiduName.isNotBlank()) {
                    PrefsStore.sharedInstance.baiduBaiduName = baiduName
                }
                if (netdiskName.isNotBlank()) {
                    PrefsStore.sharedInstance.baiduNetdiskName = netdiskName
                }
            }
        } catch (e: Exception) {
            Log.w("BaiduBackupManager", "fetchUserInfo error: ${e.message}")
        }
    }

    /** 获取有效的 access_token（自动刷新） */
    suspend fun getValidAccessToken(): Result<String> = withContext(Dispatchers.IO) {
        // Only stored values are read here; a network call happens only when the refresh path
        // below is taken.
        val accessToken = PrefsStore.sharedInstance.baiduAccessToken
        val expiry = PrefsStore.sharedInstance.baiduAccessTokenExpiry
        val sessionKey = PrefsStore.sharedInstance.baiduSessionKey

        if (accessToken.isBlank() || sessionKey.isBlank()) {
            return@withContext Result.failure(Exception("未登录百度网盘账号"))
        }

        // With the stored expiry of 0 that revokeSession writes, this comparison always fails, but
        // in that state the blank credentials are already rejected above.
        if (System.currentTimeMillis() < expiry - REFRESH_THRESHOLD_MS) {
            return@withContext Result.success(accessToken)
        }

        // The refresh Result is returned unchanged, so its new token or its failure becomes the
        // caller's result.
        refreshAccessToken(sessionKey)
    }


    /**
     * 创建目录
     */
    suspend fun ensureDirExists(dirPath: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            // Most file operations start this way: a failed token lookup is passed straight back
            // before any request to panHost is made.
            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            val accessToken = tokenResult.getOrThrow()

            // The directory path travels form-encoded in the POST body, while the token goes in
            // the query string, as it does in the other pan calls.
            val url = "$panHost/rest/2.0/xpan/file?method=create&access_token=$accessToken"
            val formBody = okhttp3.FormBody.Builder()
                .add("path", dirPath)
                .add("size", "0")
                .add("isdir", "1")
                .add("rtype", "0")
                .add("block_list", "[]")
                .build()

            val request = okhttp3.Request.Builder().url(url).post(formBody).build()
            val response = client.newCall(request).execute()
            val bodyStr = response.body?.string() ?: ""
            Log.d("BaiduBackupManager", "ensureDirExists for $dirPath response: $bodyStr")
            // 响应内容只记录，不做校验
            Result.success(Unit)
        } catch (e: Exception) {
            Log.w("BaiduBackupManager", "ensureDirExists failed for $dirPath", e)
            Result.failure(e)
        }
    }

    /**
     * 删除百度网盘上的文件或文件夹（使用 filemanager 接口）
     * 注意：禁止删除 iOS 备份路径下的文件
     */
    suspend fun deleteBackup(path: String): Result<Unit> = withContext(Dispatchers.IO) {
        // The iOS prefix check below runs before the token lookup and before any request. A
        // refused path such as /iOS备份/a.csv therefore never reaches the server.
        try {
            // 安全拦截：禁止删除 iOS 备份路径
            if (path.startsWith("/iOS备份") || path.startsWith("iOS", ignoreCase = true)) {
                Log.w("BaiduBackupManager", "Refusing to delete iOS backup path: $path")
                return@withContext Result.failure(Exception("权限受限：无法删除 iOS 端备份数据"))
            }

            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            val accessToken = tokenResult.getOrThrow()

            val url = "$panHost/rest/2.0/xpan/file?method=filemanager&opera=delete&access_token=$accessToken"
            // filemanager takes a JSON array of paths; this call always sends a one-element array
            // holding the given path.
            val filelistJson = JSONArray().also { it.put(path) }.toString()
            val formBody = okhttp3.FormBody.Builder()
                .add("filelist", filelistJson)
                .build()

            val request = Request.Builder().url(url).post(formBody).build()
            val response = client.newCall(request).execute()
            val resultStr = response.body?.string() ?: ""
            if (response.isSuccessful && !resultStr.isNullOrBlank()) {
                val json = JSONObject(resultStr)
                // A reply without errno counts as errno 0, so a successful HTTP response with no
                // errno is reported as deleted.
                val errno = json.optInt("errno", 0)
                if (errno == 0) Result.success(Unit)
                else Result.failure(Exception("删除文件失败: $resultStr"))
            } else {
                Result.failure(Exception("删除文件失败: $resultStr"))
            }
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "deleteBackup failed", e)
            Result.failure(e)
        }
    }

    /**
     * 下载文件到本地
     */
    suspend fun downloadBackup(fsId: Long, localFile: File): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            val accessToken = tokenResult.getOrThrow()

            // 第一步：获取下载链接 (dlink)
            val metaUrl = "$panHost/rest/2.0/xpan/multimedia?method=filemetas&fsids=[$fsId]&dlink=1&access_token=$accessToken"
            // Step one asks filemetas for this single fs_id with dlink=1. Only the first list
            // entry is used, and its dlink field gives the download address.
            val metaRequest = Request.Builder().url(metaUrl).get().build()
            val metaResponse = client.newCall(metaRequest).execute()
            val metaBody = metaResponse.body?.string() ?: ""

            if (!metaResponse.isSuccessful || metaBody.isNullOrBlank()) {
                return@withContext Result.failure(Exception("获取下载链接失败"))
            }

            val json = JSONObject(metaBody)
            val list = json.optJSONArray("list")
            // An absent or empty list means the fs_id matched no file.
            if (list == null || list.length() == 0) {
                return@withContext Result.failure(Exception("文件不存在"))
            }

            val dlink = list.getJSONObject(0).optString("dlink", "")
            if (dlink.isBlank()) {
                return@withContext Result.failure(Exception("无法提取文件 dlink"))
            }

            // 第二步：调用 dlink 真实下载，带上 User-Agent
            val fullDlink = "$dlink&access_token=$accessToken"
            // The access token is appended to the dlink with '&' exactly as the server returned
            // it, and the request carries the User-Agent header set here.
            val downloadRequest = Request.Builder()
                .url(fullDlink)
                .get()
                .header("User-Agent", "pan.baidu.com")
                .build()

            val downloadResponse = client.newCall(downloadRequest).execute()
            if (!downloadResponse.isSuccessful) {
                // Closing the failed response releases its connection before returning.
                downloadResponse.close()
                return@withContext Result.failure(Exception("下载请求失败: HTTP ${downloadResponse.code}"))
            }

            // copyTo streams the body into localFile in chunks and replaces any earlier contents;
            // both use blocks close their streams even if copying throws.
            downloadResponse.body?.byteStream()?.use { inputStream ->
                localFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "downloadBackup failed", e)
            Result.failure(e)
        }
    }

    /** 获取一生足迹备份目录下的文件列表 */
    suspend fun listBackups(): Result<List<BackupFileInfo>> = withContext(Dispatchers.IO) {
        try {
            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) {
                return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            }
            val accessToken = tokenResult.getOrThrow()

            // Matches from a directory accumulate here until the stop rule at the end of the loop
            // ends the search.
            val result = mutableListOf<BackupFileInfo>()
            // 优先尝试在旧版或新版的一生足迹目录中查找文件
            val searchDirs = listOf(
                "/apps/一生足迹/Android备份",
                "/一生足迹/Android备份",
                "/apps/一生足迹",
                "/一生足迹",
                "/"
            )
            
            // Directories are tried in the listed order. An HTTP failure, a blank body, a non-zero
            // errno or a thrown exception in one directory moves on to the next without failing
            // the whole call.
            for (dir in searchDirs) {
                try {
                    val url =
                        "$panHost/rest/2.0/xpan/file?method=list&dir=$dir&access_token=$accessToken"
                    val request = Request.Builder().url(url).get().build()
                    val response = client.newCall(request).execute()
                    val responseBody = response.body?.string() ?: ""

                    if (!response.isSuccessful || responseBody.isBlank()) {
                        continue
                    }

                    val json = JSONObject(responseBody)
                    if (json.optInt("errno", 0) != 0) continue

                    val list = json.optJSONArray("list") ?: JSONArray()
                    for (i in 0 until list.length()) {
                        val item = list.getJSONObject(i)
                        val isDir = item.optInt("isdir", 0)
                        val name = item.optString("server_filename", "")
                        val path = item.optString("path", "")
                        val fsId = item.optLong("fs_id", 0L)
                        val size = item.optLong("size", 0L)
                        // server_mtime is in seconds and Date expects milliseconds, so a value of
                        // 100 becomes 100,000 ms.
                        val mtime = item.optLong("server_mtime", 0L) * 1000L

                        // 跳过目录和 iOS 备份
                        if (isDir != 0) continue
                        // Only plain files are kept. Any name that contains iOS in any case, or
                        // any path that contains /iOS备份, is dropped, so those backups never appear
                        // in the result.
                        if (name.contains("iOS", ignoreCase = true)) continue
                        if (path.contains("/iOS备份")) continue

                        // Either rule is enough to keep a file: note.csv and footprint_2 both
                        // pass, readme.txt does not.
                        if (name.endsWith(".csv") || name.startsWith("footprint_")) {
                            result.add(
                                BackupFileInfo(
                                    fsId = fsId,
                                    path = path,
                                    name = name,
                                    size = size,
                                    modifiedDate = Date(mtime)
                                )
                            )
                        }
                    }
                    
                    // 已找到备份，或首选目录可正常读取时，停止继续查找
                    if (result.isNotEmpty() || dir == "/apps/一生足迹/Android备份") {
                        // The search stops as soon as any directory yields a match. It also stops
                        // once the first directory lists cleanly, even if it is empty, so the
                        // fallbacks down to the root "/" are tried only when that listing fails.
                        break
                    }
                } catch (e: Exception) {
                    Log.w("BaiduBackupManager", "listBackups at $dir error: ${e.message}")
                }
            }
            
            // The call succeeds even when nothing matched or every directory failed. Only a token
            // failure or an unexpected exception outside the loop produces a failure.
            Result.success(result)
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "listBackups failed", e)
            Result.failure(e)
        }
    }

    /**
     * 上传备份文件到百度网盘。
     * @return Result.success(文件名) 或 Result.failure(异常)
     */
    suspend fun uploadBackup(localFile: File, customFileName: String): Result<String> = withContext(Dispatchers.IO) {
        try {
            if (!localFile.exists()) {
                return@withContext Result.failure(Exception("本地备份文件不存在"))
            }

            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) {
                return@withContext Result.failure(
                    tokenResult.exceptionOrNull() ?: Exception("授权已失效，请重新登录")
                )
            }
            val accessToken = tokenResult.getOrThrow()

            // Uploads always land in the directory that listBackups searches first, with
            // customFileName appended unchanged.
            val remotePath = "/apps/一生足迹/Android备份/$customFileName"
            val fileSize = localFile.length()
            // The whole-file MD5 is the single entry of block_list, so the content is sent below
            // as one part with partseq=0.
            val fileMd5 = calculateMd5(localFile)

            // 第一步：预创建（携带整文件 md5，尝试秒传）
            val precreateUrl = "$panHost/rest/2.0/xpan/file" +
                    "?method=precreate&access_token=$accessToken"

            // This same string is sent unchanged to both precreate and create.
            val blockList = JSONArray().apply { put(fileMd5) }.toString()

            val precreateBody = FormBody.Builder()
                .add("path", remotePath)
                .add("size", fileSize.toString())
                .add("isdir", "0")
                .add("autoinit", "1")
                .add("rtype", "3")
                .add("block_list", blockList)
                .build()

            val precreateRequest = Request.Builder()
                .url(precreateUrl)
                .post(precreateBody)
                .build()

            val precreateResp = client.newCall(precreateRequest).execute()
            val precreateJson = precreateResp.body?.string().orEmpty()

            if (!precreateResp.isSuccessful || precreateJson.isBlank()) {
                return@withContext Result.failure(Exception("预创建失败: HTTP ${precreateResp.code} $precreateJson"))
            }

            val precreateResult = JSONObject(precreateJson)
            // An absent errno counts as 0 and lets the upload continue.
            val errno = precreateResult.optInt("errno", 0)
            if (errno != 0) {
                return@withContext Result.failure(Exception("预创建错误 [errno=$errno]: $precreateJson"))
            }

            // return_type == 2 表示文件已存在，秒传完成，无需上传内容
            val returnType = precreateResult.optInt("return_type", 1)
            // uploadid is read before the return_type check but is needed only when content still
            // has to be sent.
            val uploadId = precreateResult.optString("uploadid", "")
            if (returnType == 2) {
                Log.d("BaiduBackupManager", "Baidu rapid upload complete: $customFileName")
                return@withContext Result.success(customFileName)
            }

            if (uploadId.isBlank()) {
                return@withContext Result.failure(Exception("未能获取百度网盘 uploadid"))
            }

            // 第二步：上传文件内容（tmpfile 通道）
            val uploadContentUrl = "$pcsHost/rest/2.0/pcs/superfile2" +
                    "?method=upload&type=tmpfile&path=$remotePath" +
                    "&uploadid=$uploadId&partseq=0&access_token=$accessToken"

            // superfile2 receives the bytes as a multipart form field named file; asRequestBody
            // reads localFile when the request is written, not when it is built.
            val mediaType = "application/octet-stream".toMediaType()
            val fileRequestBody = localFile.asRequestBody(mediaType)

            val uploadContentBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", customFileName, fileRequestBody)
                .build()

            val uploadContentRequest = Request.Builder()
                .url(uploadContentUrl)
                .post(uploadContentBody)
                .build()

            // At this step only the HTTP status and a non-blank body decide whether to go on to
            // create.
            val uploadContentResp = client.newCall(uploadContentRequest).execute()
            val uploadContentJson = uploadContentResp.body?.string().orEmpty()

            if (!uploadContentResp.isSuccessful || uploadContentJson.isBlank()) {
                return@withContext Result.failure(Exception("分片上传失败: HTTP ${uploadContentResp.code} $uploadContentJson"))
            }

            // 第三步：提交（create 完成合并分块）
            val createUrl = "$panHost/rest/2.0/xpan/file" +
                    "?method=create&access_token=$accessToken"

            // create passes the uploadid from precreate, together with the same size and block
            // list, to finish the file at remotePath.
            val createBody = FormBody.Builder()
                .add("path", remotePath)
                .add("size", fileSize.toString())
                .add("isdir", "0")
                .add("uploadid", uploadId)
                .add("rtype", "3")
                .add("block_list", blockList)
                .build()

            val createRequest = Request.Builder()
                .url(createUrl)
                .post(createBody)
                .build()

            val createResp = client.newCall(createRequest).execute()
            val createJson = createResp.body?.string().orEmpty()

            if (!createResp.isSuccessful || createJson.isBlank()) {
                return@withContext Result.failure(Exception("提交文件失败: $createJson"))
            }

            // An errno of 0, or no errno at all, returns customFileName; any other value fails
            // with the raw reply attached.
            val createErrno = JSONObject(createJson).optInt("errno", 0)
            if (createErrno == 0) {
                Log.d("BaiduBackupManager", "Baidu backup uploaded successfully: $customFileName")
                Result.success(customFileName)
            } else {
                Result.failure(Exception("创建文件失败 [errno=$createErrno]: $createJson"))
            }
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "uploadBackup failed", e)
            Result.failure(e)
        }
    }

    // 计算文件的 MD5（小写十六进制），失败时返回空字符串
    private fun calculateMd5(file: File): String {
        // The file is read in 8192-byte chunks, so even large files are hashed without being
        // loaded whole.
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val stream = FileInputStream(file)
            val buffer = ByteArray(8192)
            while (true) {
                val read = stream.read(buffer)
                if (read == -1) {
                    break
                }
                digest.update(buffer, 0, read)
            }
            stream.close()
            val bytes = digest.digest()
            val builder = StringBuilder()
            for (b in bytes) {
                // %02x writes each byte as two lowercase hex digits, so 0x0a becomes "0a" and the
                // 16-byte digest becomes 32 characters.
                builder.append(String.format("%02x", b))
            }
            builder.toString()
        } catch (e: Exception) {
            ""
        }
    }

    /** 通过服务端用 session_key 刷新 access_token */
    suspend fun refreshAccessToken(sessionKey: String): Result<String> = RefreshAccessToken(this, sessionKey)()

    /** 退出登录：通知服务端注销 session_key（尽力而为），并清除本地授权与账号信息 */
    suspend fun revokeSession(sessionKey: String) {
        // Local login state is cleared after the RevokeSession call. Once the token and session
        // key are blank, getValidAccessToken reports "not logged in" until exchangeCodeForToken
        // runs again.
        RevokeSession(this, sessionKey)()
        val prefs = PrefsStore.sharedInstance
        prefs.baiduAccessToken = ""
        prefs.baiduSessionKey = ""
        prefs.baiduAccessTokenExpiry = 0L
        prefs.baiduBaiduName = ""
        prefs.baiduNetdiskName = ""
    }

    /** 测试连接（取有效 Token 并查询用户信息） */
    suspend fun testConnection(): Result<String> = TestConnection(this)()

    /** 把 /apps/一生足迹 下的旧备份移入 Android备份 目录（只做一次），返回移动的文件数 */
    suspend fun migrateOldBackupsIfNeeded(): Result<Int> = MigrateOldBackupsIfNeeded(this)()

}
