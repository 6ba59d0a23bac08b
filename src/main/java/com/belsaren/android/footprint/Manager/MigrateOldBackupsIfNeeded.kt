/*
 * Moves legacy backup files from the root app folder on Baidu netdisk into the Android backup
 * subfolder. It does this at most once per device, unless an earlier attempt fails. It gets a
 * token from the owner and lists the root folder. It then collects plain files that end in .csv or
 * start with footprint_, skipping anything that mentions iOS, and sends all of them in one batch
 * move request. A persisted flag, baiduMigrationChecked, makes later calls return at once. The
 * flag is set only after a listing that found nothing to move, or after a successful move.
 */
package com.belsaren.android.footprint.Manager

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import app.prefs.PrefsStore

class MigrateOldBackupsIfNeeded(private val owner: BaiduBackupManager) {
    /**
     * 迁移旧的备份文件 from /apps/一生足迹/ to /apps/一生足迹/Android备份/
     * If some files are legacy ones, move them to backup dir.
     */
    suspend operator fun invoke(): Result<Int> = withContext(Dispatchers.IO) {
        try {
            val analytics = PrefsStore.sharedInstance
            // Once this flag is true, the call returns success(0) without any network traffic.
            val checked2 = analytics.baiduMigrationChecked
            if (checked2) return@withContext Result.success(0)

            // A token failure passes on the owner's exception, or a not-logged-in message if it
            // gave none.
            val tokenResult = owner.getValidAccessToken()
            if (tokenResult.isFailure) {
                return@withContext Result.failure(tokenResult.exceptionOrNull() ?: Exception("未登录百度网盘账号"))
            }
            val accessToken = tokenResult.getOrThrow()

            // 1. List /apps/一生足迹/
            val listUrl = "${owner.panHost}/rest/2.0/xpan/file?method=list&dir=/apps/一生足迹&access_token=$accessToken"
            val listRequest = Request.Builder().url(listUrl).get().build()
            val listResponse = owner.client.newCall(listRequest).execute()
            val listBodyStr = listResponse.body?.string() ?: ""
            
            val oldFilesToMigrate = mutableListOf<String>()
            // Separates "nothing to move" from "could not list", so a failed listing is not
            // recorded as checked.
            var listingOk = false
            if (listResponse.isSuccessful && listBodyStr.isNotBlank()) {
                val jsonRes = JSONObject(listBodyStr)
                // A missing errno is read as 0 and treated as success.
                if (jsonRes.optInt("errno", 0) == 0) {
                    listingOk = true
                    val list = jsonRes.optJSONArray("list") ?: JSONArray()
                    for (i in 0 until list.length()) {
                        val file = list.getJSONObject(i)
                        val isDir = file.optInt("isdir", 0)
                        val filename = file.optString("server_filename", "")
                        val path = file.optString("path", "")

                        // Skip iOS files
                        if (filename.contains("iOS", ignoreCase = true)) continue

                        // Skip anything already under /iOS备份/
                        if (path.contains("/iOS备份")) continue

                        // Entries with a non-zero isdir are ignored, so only files sitting
                        // directly in the listed folder are collected, never folders.
                        if (isDir == 0) {
                            // It is a file directly in /apps/一生足迹/
                            if (filename.endsWith(".csv") || filename.startsWith("footprint_")) {
                                oldFilesToMigrate.add(filename)
                            }
                        }
                    }
                }
            }

            if (oldFilesToMigrate.isEmpty()) {
                Log.d("BaiduBackupManager", "No old backup files found in /apps/一生足迹 to migrate")
                // This is also reached when the listing request failed; that case is not marked as
                // checked, so the next call lists again.
                if (listingOk) analytics.baiduMigrationChecked = true
                return@withContext Result.success(0)
            }

            Log.i("BaiduBackupManager", "Found ${oldFilesToMigrate.size} old backup files in /apps/一生足迹: $oldFilesToMigrate. Starting migration to /apps/一生足迹/Android备份")
            // The destination folder is created, if needed, before the move request refers to it.
            owner.ensureDirExists("/apps/一生足迹/Android备份")

            val moveUrl = "${owner.panHost}/rest/2.0/xpan/file?method=filemanager&opera=move&access_token=$accessToken"
            val fileList = JSONArray()
            for (oldFileName in oldFilesToMigrate) {
                fileList.put(JSONObject().apply {
                    put("path", "/apps/一生足迹/$oldFileName")
                    put("dest", "/apps/一生足迹/Android备份")
                    put("newname", oldFileName)
                    // With ondup set to overwrite, a file of the same name already in Android备份 is
                    // replaced, not kept alongside.
                    put("ondup", "overwrite")
                })
            }

            val postBody = FormBody.Builder()
                .add("async", "0")
                .add("filelist", fileList.toString())
                .build()

            val moveRequest = Request.Builder()
                .url(moveUrl)
                .post(postBody)
                .build()
            
            val moveResponse = owner.client.newCall(moveRequest).execute()
            val moveBody = moveResponse.body?.string() ?: ""
            // A failed move leaves the flag unset, so the next call lists the folder again and
            // retries the files still in the root.
            if (moveResponse.isSuccessful && moveBody.isNotBlank()) {
                val json = JSONObject(moveBody)
                val errno = json.optInt("errno", 0)
                if (errno == 0) {
                    Log.i("BaiduBackupManager", "Successfully migrated ${oldFilesToMigrate.size} files to /apps/一生足迹/Android备份")
                    analytics.baiduMigrationChecked = true
                    return@withContext Result.success(oldFilesToMigrate.size)
                } else {
                    Log.e("BaiduBackupManager", "Failed to migrate old files [errno=$errno]: $moveBody")
                    return@withContext Result.failure(Exception("迁移旧备份文件失败 [errno=$errno]"))
                }
            } else {
                return@withContext Result.failure(Exception("迁移旧备份文件请求失败: $moveBody"))
            }
        } catch (e: Exception) {
            Log.e("BaiduBackupManager", "migrateOldBackupsIfNeeded exception", e)
            Result.failure(e)
        }
    }
}
