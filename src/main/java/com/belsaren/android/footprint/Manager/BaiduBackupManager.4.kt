package com.belsaren.android.footprint.Manager

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

/**
 * 百度网盘备份管理器
 * 
 * 功能：
 * - 处理 Token Exchange 流程（code ↔ access_token）
 * - 上传/列出/删除云端备份文件
 */
class BaiduBackupManager private constructor() {

    /**
     * One shared client for all backup calls. Read and write timeouts are twice the connect
     * timeout, which bounds how long a stalled transfer blocks.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()

    companion object {
        @Volatile
        private var instance: BaiduBackupManager? = null

        // Needs no Context, unlike the other managers.
        fun getInstance(): BaiduBackupManager {
            return instance ?: synchronized(this) {
                instance ?: BaiduBackupManager().also { instance = it }
            }
        }
    }

    // 计算文件的 MD5（小写十六进制），失败时返回空字符串
    private fun calculateMd5(file: File): String {
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val stream = FileInputStream(file)
            // The file is read in 8 KB chunks, so memory use stays the same whatever the file
            // size.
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
                // %02x turns each signed byte into two lowercase hex digits, so -1 becomes "ff"
                // and the 16-byte digest becomes 32 characters.
                builder.append(String.format("%02x", b))
            }
            builder.toString()
        } catch (e: Exception) {
            ""
        }
    }

    suspend fun deleteBackup(path: String): Result<Unit> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun ensureDirExists(dirPath: String): Result<Unit> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun exchangeCodeForToken(code: String): Result<String> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun getValidAccessToken(): Result<String> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun listBackups(): Result<List<String>> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun migrateOldBackupsIfNeeded(): Result<Unit> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun refreshAccessToken(refreshToken: String): Result<String> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun revokeSession(accessToken: String): Unit = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun testConnection(): Result<Boolean> = withContext(Dispatchers.IO) {
        TODO()
    }

    suspend fun uploadBackup(file: File, fileName: String): Result<Unit> = withContext(Dispatchers.IO) {
        TODO()
    }
}
