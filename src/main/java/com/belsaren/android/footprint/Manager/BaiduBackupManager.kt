package com.belsaren.android.footprint.Manager

import java.io.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * 百度网盘备份管理器，封装百度网盘开放平台 REST API。
 * 支持：创建目录、删除文件、下载文件。
 */
class BaiduBackupManager private constructor() {

    companion object {
        @Volatile
        private var INSTANCE: BaiduBackupManager? = null

        fun getInstance(context: android.content.Context): BaiduBackupManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: BaiduBackupManager().also { INSTANCE = it }
            }
        }
    }

    private val client = okhttp3.OkHttpClient()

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

    /**
     * 用授权码换取 access_token
     */
    suspend fun exchangeCodeForToken(code: String): Result<Unit> {
        TODO()
    }

    /**
     * 创建目录
     */
    suspend fun ensureDirExists(dirPath: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            val accessToken = tokenResult.getOrThrow()

            val url = "https://pan.baidu.com/rest/2.0/xpan/file?method=create&access_token=$accessToken"
            val formBody = okhttp3.FormBody.Builder()
                .add("path", dirPath)
                .add("size", "0")
                .add("isdir", "1")
                .add("rtype", "0")
                .add("block_list", "[]")
                .build()

            val request = okhttp3.Request.Builder().url(url).post(formBody).build()
            // execute() blocks, which is why each call runs inside withContext(Dispatchers.IO).
            val response = client.newCall(request).execute()
            // The whole body is read into memory. A null body becomes "".
            val bodyStr = response.body?.string() ?: ""
            android.util.Log.d("BaiduBackupManager", "ensureDirExists for $dirPath response: $bodyStr")
            // 响应内容只记录，不做校验
            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.w("BaiduBackupManager", "ensureDirExists failed for $dirPath", e)
            Result.failure(e)
        }
    }

    /**
     * 删除百度网盘上的文件或文件夹（使用 filemanager 接口）
     * 注意：禁止删除 iOS 备份路径下的文件
     */
    suspend fun deleteBackup(path: String): Result<Unit> = withContext(Dispatchers.IO) {
        // Both checks compare only the start of the path: one is case-sensitive with a leading
        // slash, the other ignores case but needs no slash. A refused path returns failure before
        // a token is fetched or any request is sent.
        try {
            // 安全拦截：禁止删除 iOS 备份路径
            if (path.startsWith("/iOS备份") || path.startsWith("iOS", ignoreCase = true)) {
                android.util.Log.w("BaiduBackupManager", "Refusing to delete iOS backup path: $path")
                return@withContext Result.failure(Exception("权限受限：无法删除 iOS 端备份数据"))
            }

            val tokenResult = getValidAccessToken()
            if (tokenResult.isFailure) return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            val accessToken = tokenResult.getOrThrow()

            val url = "https://pan.baidu.com/rest/2.0/xpan/file?method=filemanager&opera=delete&access_token=$accessToken"
            // The filelist field is a JSON array string holding one path, e.g. ["/apps/a.zip"].
            val filelistJson = JSONArray().also { it.put(path) }.toString()
            val formBody = okhttp3.FormBody.Builder()
                .add("filelist", filelistJson)
                .build()

            val request = Request.Builder().url(url).post(formBody).build()
            val response = client.newCall(request).execute()
            val resultStr = response.body?.string() ?: ""
            if (response.isSuccessful && !resultStr.isNullOrBlank()) {
                val json = JSONObject(resultStr)
                // A body without errno counts as errno 0, so it is treated as success.
                val errno = json.optInt("errno", 0)
                if (errno == 0) Result.success(Unit)
                else Result.failure(Exception("删除文件失败: $resultStr"))
            } else {
                Result.failure(Exception("删除文件失败: $resultStr"))
            }
        } catch (e: Exception) {
            android.util.Log.e("BaiduBackupManager", "deleteBackup failed", e)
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
            val metaUrl = "https://pan.baidu.com/rest/2.0/xpan/multimedia?method=filemetas&fsids=[$fsId]&dlink=1&access_token=$accessToken"
            val metaRequest = Request.Builder().url(metaUrl).get().build()
            val metaResponse = client.newCall(metaRequest).execute()
            val metaBody = metaResponse.body?.string() ?: ""

            // A blank body fails here, before JSONObject is built. Malformed JSON throws instead
            // and ends in the catch block.
            if (!metaResponse.isSuccessful || metaBody.isNullOrBlank()) {
                return@withContext Result.failure(Exception("获取下载链接失败"))
            }

            val json = JSONObject(metaBody)
            val list = json.optJSONArray("list")
            if (list == null || list.length() == 0) {
                return@withContext Result.failure(Exception("文件不存在"))
            }

            // Only the first entry is read, since fsids asks for a single id.
            val dlink = list.getJSONObject(0).optString("dlink", "")
            if (dlink.isBlank()) {
                return@withContext Result.failure(Exception("无法提取文件 dlink"))
            }

            // 第二步：调用 dlink 真实下载，带上 User-Agent
            val fullDlink = "$dlink&access_token=$accessToken"
            // The dlink is used with its query string, so the token is joined with "&", and the
            // request carries the fixed User-Agent "pan.baidu.com".
            val downloadRequest = Request.Builder()
                .url(fullDlink)
                .get()
                .header("User-Agent", "pan.baidu.com")
                .build()

            val downloadResponse = client.newCall(downloadRequest).execute()
            if (!downloadResponse.isSuccessful) {
                return@withContext Result.failure(Exception("下载请求失败: HTTP ${downloadResponse.code}"))
            }

            // Both use blocks close their streams even if the copy throws. An existing localFile
            // is overwritten from the start.
            downloadResponse.body?.byteStream()?.use { inputStream ->
                localFile.outputStream().use { outputStream ->
                    inputStream.copyTo(outputStream)
                }
            }

            Result.success(Unit)
        } catch (e: Exception) {
            android.util.Log.e("BaiduBackupManager", "downloadBackup failed", e)
            Result.failure(e)
        }
    }

    /**
     * 获取有效的 access_token。
     */
    private suspend fun getValidAccessToken(): Result<String> {
        TODO()
    }

}
