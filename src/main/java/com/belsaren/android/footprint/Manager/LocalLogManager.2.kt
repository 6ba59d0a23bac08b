package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class LocalLogManager(private val context: Context) {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault())

    private val logDirectory: File by lazy {
        val dir = File(context.filesDir, "logs")
        dir.mkdirs()
        dir
    }

    fun writeLogAsync(message: String) {
        executor.execute { writeLog(message) }
    }

    private fun writeLog(data: String) {
        println(data)
        try {
            val currentTimestamp = System.currentTimeMillis()
            val date = Date(currentTimestamp)
            
            val (fileName, formattedTime) = synchronized(this) {
                "log_${dateFormat.format(date)}.csv" to timeFormat.format(date)
            }

            val logFile = File(logDirectory, fileName)
            val logData = "[$formattedTime] $data\n"

            FileWriter(logFile, true).use { writer ->
                writer.write(logData)
                writer.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    suspend fun cleanOldLogs(retainDays: Int = 14) = withContext(Dispatchers.IO) {
        val thresholdMs = System.currentTimeMillis() - (retainDays.toLong() * 24 * 60 * 60 * 1000)
        logDirectory.listFiles()?.forEach { file ->
            if (file.lastModified() < thresholdMs) {
                file.delete()
            }
        }
    }

    suspend fun getLogFileByDate(date: Date): File? = withContext(Dispatchers.IO) {
        val fileName = "log_${synchronized(this@LocalLogManager) { dateFormat.format(date) }}.csv"
        val file = File(logDirectory, fileName)
        if (file.exists() && file.isFile) file else null
    }

    suspend fun getLogReadResultByDate(date: Date, fromEnd: Boolean, maxLines: Int = 3000): LogReadResult = withContext(Dispatchers.IO) {
        val file = getLogFileByDate(date) ?: return@withContext LogReadResult()
        val allLines = file.readLines()
        val isTruncated = allLines.size > maxLines
        val lines = when {
            !isTruncated -> allLines
            fromEnd -> allLines.takeLast(maxLines)
            else -> allLines.take(maxLines)
        }
        LogReadResult(lines, allLines.size, file.length(), isTruncated)
    }

    companion object {
        @Volatile
        private var INSTANCE: LocalLogManager? = null
        fun getInstance(context: Context): LocalLogManager = INSTANCE ?: synchronized(this) { INSTANCE ?: LocalLogManager(context.applicationContext).also { INSTANCE = it } }
    }
}
