/*
 * Fetches version data from the backend through DataManager on the IO dispatcher and compares it
 * with the installed app. A single process-wide instance holds the application context and one
 * DataManager. checkUpdate checks, in order, the HTTP status, the body, the success flag and the
 * data object, then classifies the local versionCode. getVersionInfo returns the data fields
 * lifted to the top level. Both methods report errors as a failed Result rather than throwing.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import com.google.gson.JsonObject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VersionManager private constructor(private val context: Context) {
    
    private val dataManager = DataManager(context)
    
    sealed class UpdateCheckResult {
        data class NoUpdate(val currentVersion: Int) : UpdateCheckResult()
        data class OptionalUpdate(val currentVersion: Int, val latestVersion: Int) : UpdateCheckResult()
        data class ForceUpdate(val currentVersion: Int, val latestVersion: Int, val minVersion: Int) : UpdateCheckResult()
    }
    
    companion object {
        @Volatile
        private var instance: VersionManager? = null
        
        /**
         * Double-checked locking: the volatile read skips the lock once the instance is set, and
         * the second check inside synchronized stops two threads from both constructing it.
         */
        fun getInstance(context: Context): VersionManager {
            return instance ?: synchronized(this) {
                instance ?: VersionManager(context.applicationContext).also { instance = it }
            }
        }
    }
    
    suspend fun checkUpdate(): Result<UpdateCheckResult> {
        return withContext(Dispatchers.IO) {
            try {
                val response = dataManager.getVersionInfo()
                
                if (!response.isSuccessful) {
                    return@withContext Result.failure(Exception("服务器错误"))
                }
                
                val json = response.body() ?: return@withContext Result.failure(Exception("响应数据为空"))

                // A missing success field is treated the same as false.
                val success = json.get("success")?.asBoolean ?: false
                
                if (!success) {
                    return@withContext Result.failure(Exception("请求失败"))
                }
                
                val data = json.getAsJsonObject("data")
                    ?: return@withContext Result.failure(Exception("数据为空"))
                
                // When a field is absent, a fixed default is used instead of failing the check.
                val currentVersion = data.get("currentVersion")?.asInt ?: 3
                val latestVersion = data.get("latestVersion")?.asInt ?: 3
                val minVersion = data.get("minVersion")?.asInt ?: 1
                
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
                val localVersionCode = packageInfo.longVersionCode.toInt()
                
                // Order matters, because being at or above currentVersion is decided before any
                // force rule. Example: local 5, current 9, latest 9, min 4 gives ForceUpdate since
                // 5 < 9 - 2, while local 8 passes both force tests and gives OptionalUpdate.
                val result = when {
                    localVersionCode >= currentVersion -> {
                        UpdateCheckResult.NoUpdate(currentVersion)
                    }
                    localVersionCode < minVersion || localVersionCode < (latestVersion - 2) -> {
                        UpdateCheckResult.ForceUpdate(currentVersion, latestVersion, minVersion)
                    }
                    localVersionCode < currentVersion -> {
                        UpdateCheckResult.OptionalUpdate(currentVersion, latestVersion)
                    }
                    else -> {
                        UpdateCheckResult.NoUpdate(currentVersion)
                    }
                }
                
                Result.success(result)
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
    }
    
    /**
     * Ignores the success flag and copies each entry of data into a new object, so a missing data
     * object yields an empty JsonObject rather than an error.
     */
    suspend fun getVersionInfo(): Result<JsonObject> {
        return withContext(Dispatchers.IO) {
            runCatching {
                val response = dataManager.getVersionInfo()
                
                if (!response.isSuccessful) {
                    throw Exception("服务器错误")
                }
                
                val json = response.body() ?: throw Exception("响应数据为空")
                val data = json.getAsJsonObject("data")

                // 将data字段中的所有键值对提升到外层
                val result = JsonObject()
                data?.let {
                    for (key in it.keySet()) {
                        result.add(key, it.get(key))
                    }
                }
                result
            }
        }
    }
}
