/*
 * As an uncaught-exception handler, this code writes the stack trace to the local log and then
 * takes one of two paths. If the current process name contains ":crash", it exits quietly, so a
 * failure in that process does not start another crash screen. Otherwise it caps the trace at 8000
 * characters, sends it in an intent extra to CrashActivity in a fresh task, and kills its own
 * process.
 */
package com.belsaren.android.footprint.crash

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Process
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.MyApplication
import java.io.PrintWriter
import java.io.StringWriter
import kotlin.system.exitProcess

/**
 * 全局异常捕获处理器
 *
 * 用于捕获未处理的异常，并将其记入本地日志，同时显示崩溃界面；
 * 若崩溃发生在 :crash 进程中，则静默退出。
 */
class CrashHandler(private val app: MyApplication) : Thread.UncaughtExceptionHandler {

    private val defaultHandler: Thread.UncaughtExceptionHandler? = Thread.getDefaultUncaughtExceptionHandler()

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        var shouldSilence = false

        val stringWriter = StringWriter()
        throwable.printStackTrace(PrintWriter(stringWriter))
        val errorLog = stringWriter.toString()

        // 记入本地日志
        try {
            // The try keeps a failing log write from stopping the crash screen launch that
            // follows.
            LocalLogManager.getInstance(app).writeLogAsync("CrashHandler caught an exception: \n$errorLog")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // 检测当前是否运行在 :crash 进程
        try {
            val pid = Process.myPid()
            val manager = app.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // A null ActivityManager, process list or matching entry leaves processName null, so
            // the handler takes the normal crash-screen path.
            val processName = manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
            if (processName != null && processName.contains(":crash")) {
                shouldSilence = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (shouldSilence) {
            // 静默死亡：不弹窗、不启动 Activity，直接退出
            Process.killProcess(Process.myPid())
            exitProcess(10)
        }

        // 崩溃日志的长度上限
        val maxLength = 8000

        // 启动崩溃展示界面，并将日志传过去
        val displayLog = if (errorLog.length > maxLength) {
            // Example: a 9000-character trace is cut to its first 8000 characters, with the
            // truncation marker appended.
            errorLog.substring(0, maxLength) + "\n...[Truncated, sequence too long]"
        } else {
            errorLog
        }
        val intent = Intent(app, CrashActivity::class.java).apply {
            putExtra("extra_crash_info", displayLog)
            // NEW_TASK is required to start an activity from a non-Activity context like the
            // application; CLEAR_TASK clears any existing task so the crash screen starts alone.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        app.startActivity(intent)

        // 杀死当前崩溃进程
        Process.killProcess(Process.myPid())
        // If killProcess has not yet ended this thread, exitProcess stops the VM with status 10.
        exitProcess(10)
    }
}
