/*
 * Works with Storage Access Framework tree URIs to inspect and write CSV backups.
 * getBackupFileSizes lists a chosen directory and maps each file's number, parsed from its name,
 * to its byte size. exportFileToUri copies a local file into that directory, replacing any file
 * with the same name. Failures are reported as null or Result.failure rather than thrown.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import java.io.File

class LocalBackupManager(private val context: Context) {

    /**
     * 获取指定目录下备份文件的大小映射
     * @return 返回 Map，Key 为文件名中的编号 (Int，解析失败为 -1)，Value 为文件大小 (Long)；目录不可用时返回 null
     */
    fun getBackupFileSizes(uriString: String): Map<Int, Long>? {
        // A blank URI string fails before any parsing, so the method returns null.
        val filesResult: Result<List<DocumentFile>> = if (uriString.isBlank()) {
            Result.failure(Exception("Backup path not set"))
        } else {
            try {
                val uri = Uri.parse(uriString)
                val documentFile = DocumentFile.fromTreeUri(context, uri)
                
                // The directory must be writable even for this read-only listing, so a read-only
                // grant also yields null.
                if (documentFile != null && documentFile.isDirectory && documentFile.canWrite()) {
                    Result.success(documentFile.listFiles().toList())
                } else {
                    Result.failure(Exception("Invalid directory or no write permission"))
                }
            } catch (e: Exception) {
                Result.failure(e)
            }
        }
        
        val fileList = filesResult.getOrNull() ?: return null
        val sizeMap = mutableMapOf<Int, Long>()
        
        for (file in fileList) {
            // 文件名形如 "footprint_{编号}.csv"
            val weekStr = file.name?.replace("footprint_", "")?.replace(".csv", "")
            val week = try {
                weekStr?.toInt() ?: -1
            } catch (e: Exception) {
                -1
            }
            // Files with the same parsed key overwrite each other, so all unparseable names share
            // the single -1 entry and the last one listed wins.
            sizeMap[week] = file.length()
        }
        
        return sizeMap
    }

    fun exportFileToUri(file: File, targetFileName: String, targetUriString: String): Result<Unit> {
        return try {
            val targetUri = Uri.parse(targetUriString)
            val targetDir = DocumentFile.fromTreeUri(context, targetUri)
            
            // A null tree URI result is reported as a failure instead of being thrown.
            if (targetDir == null) return Result.failure(Exception("Target directory not found"))

            // 检查并删除同名文件
            val existingFile = targetDir.findFile(targetFileName)
            if (existingFile != null && existingFile.exists()) {
                existingFile.delete()
            }

            targetFileName.split("_")
            
            val newFile = targetDir.createFile("text/csv", targetFileName)
                ?: return Result.failure(Exception("Failed to create file"))

            // A null output stream fails here after the new empty file has already been created.
            // Both streams are closed by use.
            context.contentResolver.openOutputStream(newFile.uri)?.use { outputStream ->
                file.inputStream().use { inputStream ->
                    inputStream.copyTo(outputStream)
                }
            } ?: return Result.failure(Exception("Failed to open output stream"))
            
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    companion object {
        @Volatile
        internal var instance: LocalBackupManager? = null
        fun getInstance(context: Context): LocalBackupManager {
            return instance ?: synchronized(this) {
                instance ?: LocalBackupManager(context.applicationContext).also { instance = it }
            }
        }
    }
}
