/*
 * Appends timestamped text lines to one file per day under filesDir/logs and reads those files
 * back in several forms. The single instance comes from getInstance, which holds the application
 * context. Writes either run directly (writeLog, log) or are queued on a single-thread executor
 * (writeLogAsync). Both the writer and the readers derive the file name "log_yyyy-MM-dd.csv" from
 * a date through the shared dateFormat, so every use of that formatter is wrapped in synchronized
 * on the manager. Reads, size checks and cleanup switch to Dispatchers.IO.
 */
package com.belsaren.android.footprint.Manager

import android.annotation.SuppressLint
import android.content.Context
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@SuppressLint("StaticFieldLeak")
class LocalLogManager private constructor(
    private val context: Context,
) {
    /**
     * Runs the writes queued by writeLogAsync one at a time, in submission order; direct writeLog
     * and log calls do not go through it.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Shared SimpleDateFormat instances are not thread-safe, so each format call here happens
     * inside a synchronized block on this manager.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    /**
     * The directory is created on first access; mkdirs does nothing if it already exists.
     */
    private val logDir: File by lazy {
        val dir = File(context.filesDir, "logs")
        dir.mkdirs()
        dir
    }

    /** 日志目录：filesDir/logs，写入与读取共用 */
    fun getLogDirectory(): File = logDir

    fun writeLogAsync(message: String) {
        executor.execute { writeLog(message) }
    }

    /**
     * The output has the form "[HH:mm:ss.SSS] data" plus a newline, appended to the current day's
     * file.
     */
    fun writeLog(data: String) {
        println(data)
        try {
            val currentTimestamp = System.currentTimeMillis()
            val date = Date(currentTimestamp)
            
            // Only the formatting is locked; the file append below runs outside the lock.
            val (fileName, formattedTime) = synchronized(this) {
                "log_${dateFormat.format(date)}.csv" to timeFormat.format(date)
            }

            val logFile = File(logDir, fileName)
            val logData = "[$formattedTime] $data\n"

            // Append mode creates the file if it is missing, and use closes the writer even when
            // write throws.
            FileWriter(logFile, true).use { writer ->
                writer.write(logData)
                writer.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    companion object {
        @Volatile
        private var instance: LocalLogManager? = null

        fun getInstance(context: Context): LocalLogManager {
            return instance ?: synchronized(this) {
                instance ?: LocalLogManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    // 清理 N 天前的日志
    suspend fun cleanOldLogs(daysToKeep: Int = 14) = withContext(Dispatchers.IO) {
        try {
            // With the default of 14 days, the cutoff is now minus 1,209,600,000 ms.
            val cutoffTime = System.currentTimeMillis() - (daysToKeep * 24 * 60 * 60 * 1000L)
            val logDir = getLogDirectory()

            // Every entry in the directory is checked, not only log_*.csv files. A null listing
            // leaves nothing to delete, and a failed delete is ignored.
            logDir.listFiles()?.forEach { file ->
                if (file.lastModified() < cutoffTime) {
                    file.delete()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // 获取所有日志文件
    suspend fun getAllLogFiles(): List<File> = withContext(Dispatchers.IO) {
        val logDir = getLogDirectory()
        // Because yyyy-MM-dd sorts as text, sorting names in descending order puts the newest day
        // first.
        logDir.listFiles { file ->
            file.name.startsWith("log_") && file.name.endsWith(".csv")
        }?.sortedByDescending { it.name } ?: emptyList()
    }

    //根据日期获取日志内容
    suspend fun getLogByDate(date: Date): String? = withContext(Dispatchers.IO) {
        try {
            // This uses the same naming rule as writeLog, so a date maps to the file written on
            // that day in the default time zone.
            val fileName = synchronized(this@LocalLogManager) { "log_${dateFormat.format(date)}.csv" }
            val file = File(getLogDirectory(), fileName)
            if (file.exists()) {
                file.readText()
            } else {
                null
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getLogDirSize(): Long = withContext(Dispatchers.IO) {
        try {
            val directory = getLogDirectory()
            // This counts files in subdirectories too, and returns 0 if the walk throws.
            directory.walkTopDown().filter { it.isFile }.map { it.length() }.sum()
        } catch (e: Exception) {
            0L
        }
    }

    suspend fun getLogFileByDate(date: Date): File? = withContext(Dispatchers.IO) {
        try {
            val fileName = synchronized(this@LocalLogManager) { "log_${dateFormat.format(date)}.csv" }
            val file = File(getLogDirectory(), fileName)
            if (file.exists()) file else null
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun getLogReadResultByDate(
        date: Date,
        loadAll: Boolean,
        maxLines: Int = 3000,
    ): LogReadResult = withContext(Dispatchers.IO) {
        try {
            val fileName = synchronized(this@LocalLogManager) { "log_${dateFormat.format(date)}.csv" }
            val file = File(getLogDirectory(), fileName)
            // A missing file gives a default LogReadResult.
            if (!file.exists()) return@withContext LogReadResult()

            val fileSize = file.length()
            // When loadAll is false, the deque keeps only the last maxLines lines.
            val lines = ArrayDeque<String>(if (loadAll) 1000 else maxLines + 1)
            var totalLineCount = 0

            file.bufferedReader().useLines { sequence ->
                sequence.forEach { line ->
                    totalLineCount++
                    if (!loadAll && lines.size >= maxLines) {
                        lines.removeFirst()
                    }
                    lines.addLast(line)
                }
            }

            LogReadResult(
                lines = lines.toList(),
                totalLines = totalLineCount,
                fileSizeBytes = fileSize,
                isTruncated = !loadAll && totalLineCount > maxLines
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogReadResult()
        }
    }

    /**
     * Suspends the caller until the append has finished on an IO thread.
     */
    suspend fun log(message: String) = withContext(Dispatchers.IO) {
        writeLog(message)
    }
}
