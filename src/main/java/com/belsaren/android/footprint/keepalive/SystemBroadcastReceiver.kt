/*
 * Keeps the app's background work running by reacting to screen, unlock, boot and network events.
 * The companion object registers a dynamic receiver for screen and unlock broadcasts and a network
 * callback, and tracks both in static flags so repeated calls neither register twice nor
 * unregister something never registered. Each event leads to one of two checks. If the app process
 * looks dead, the app is relaunched through its launch intent and KeepAliveManager is started five
 * seconds later. If the process is alive, KeepAliveManager is started again only when its status
 * reports it is not running. The companion and instance halves hold near-identical copies of the
 * process check and restart logic, which differ only in their log prefixes.
 */
package com.belsaren.android.footprint.keepalive

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build


import app.prefs.PrefsStore

import com.belsaren.android.footprint.MainMapActivity
import com.belsaren.android.footprint.Manager.DailySummaryManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.MyApplication
import com.belsaren.android.footprint.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Instances handle delivered broadcasts in onReceive, and the companion owns the registration
 * state shared by every instance in the process.
 */
class SystemBroadcastReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Set only after ConnectivityManager accepts the callback, so a failed registration can be
         * retried on a later call.
         */
        private var networkCallbackRegistered = false
        private var networkCallback: ConnectivityManager.NetworkCallback? = null
        /**
         * Kept so that unregisterReceiver gets the same object that was registered, since a new
         * instance would not match.
         */
        private var dynamicReceiver: SystemBroadcastReceiver? = null
        /**
         * Becomes true only after registerReceiver returns without throwing, and goes back to
         * false only after a successful unregister.
         */
        private var dynamicReceiverRegistered = false

        /**
         * Registers the screen receiver first and then the network callback. Both steps are
         * idempotent through their flags, so boot handling can call this again without duplicating
         * listeners.
         */
        fun initializeBroadcastListeners(context: Context) {
            val logger = LocalLogManager.getInstance(context)

            // 动态注册广播接收器
            registerDynamicReceiver(context)

            // 注册网络状态监听
            registerNetworkCallback(context)
        }

        /**
         * Undoes both registrations. Each step returns early if its flag says nothing is
         * registered, so calling this twice is harmless.
         */
        fun cleanupBroadcastListeners(context: Context) {
            // 清理动态注册的接收器
            unregisterDynamicReceiver(context)
            // 清理网络监听
            unregisterNetworkCallback(context)
        }

        fun registerDynamicReceiver(context: Context) {
            // A second call while registered only writes a log line and keeps the existing
            // receiver.
            if (dynamicReceiverRegistered) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 动态接收器已注册，跳过")
                return
            }

            try {
                // A fresh receiver is created for each registration. Broadcasts it receives go
                // through the same onReceive as any other instance.
                dynamicReceiver = SystemBroadcastReceiver()
                val intentFilter = IntentFilter().apply {
                    addAction(Intent.ACTION_SCREEN_ON)
                    addAction(Intent.ACTION_SCREEN_OFF)
                    addAction(Intent.ACTION_USER_PRESENT)
                    // Priority only affects ordered broadcasts. For normal ones it changes
                    // nothing.
                    priority = IntentFilter.SYSTEM_HIGH_PRIORITY
                }

                // If this throws, the flag stays false and dynamicReceiver keeps the new,
                // unregistered object until the next attempt overwrites it.
                context.registerReceiver(dynamicReceiver, intentFilter)
                dynamicReceiverRegistered = true
            } catch (e: Exception) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 动态广播接收器注册失败 - ${e.message}")
            }
        }

        fun unregisterDynamicReceiver(context: Context) {
            // Either a false flag or a null receiver makes this a no-op.
            if (!dynamicReceiverRegistered || dynamicReceiver == null) {
                return
            }

            try {
                context.unregisterReceiver(dynamicReceiver)
                // The state is cleared only after a successful unregister. On an exception both
                // fields stay set, so a later call tries again.
                dynamicReceiverRegistered = false
                dynamicReceiver = null
            } catch (e: Exception) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 动态广播接收器取消注册失败 - ${e.message}")
            }
        }

        fun registerNetworkCallback(context: Context) {
            // Unlike registerDynamicReceiver, a repeat call returns silently without logging.
            if (networkCallbackRegistered) return

            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val logger = LocalLogManager.getInstance(context)

                // The callback captures the passed context and logger and uses them for every
                // later event, so it should be given a long-lived context.
                networkCallback = object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)

                        // 网络连接恢复时，检查应用进程是否存活
                        CoroutineScope(Dispatchers.Default).launch {
                            try {
                                // Waits two seconds after a network appears before checking the
                                // process. This runs on a Default dispatcher thread, so the
                                // callback thread is not held.
                                delay(2000)

                                // 检查并重启被杀死的应用进程
                                checkApplicationProcessAndRestart(context)

                            } catch (e: Exception) {
                                logger.writeLogAsync("NetworkCallback: 处理网络可用事件异常 - ${e.message}")
                            }
                        }
                    }

                    // Only logged. Recovery is left to the next onAvailable or capability change.
                    override fun onLost(network: Network) {
                        super.onLost(network)
                        logger.writeLogAsync("NetworkCallback: 网络连接丢失")
                        // 网络断开时不做处理，等待网络恢复
                    }

                    // Capability changes can arrive many times per network. Each one launches its
                    // own check with no delay and no de-duplication.
                    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities)

                        // 网络能力变化时也检查服务状态
                        CoroutineScope(Dispatchers.Default).launch {
                            try {
                                checkApplicationProcessAndRestart(context)
                            } catch (e: Exception) {
                                logger.writeLogAsync("NetworkCallback: 处理网络能力变化事件异常 - ${e.message}")
                            }
                        }
                    }
                }

                // The request needs internet capability. With two transport types it matches a
                // network on either Wi-Fi or cellular, not one that has both.
                val networkRequest = NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                    .build()

                // The non-null assertion holds because the callback was assigned just above in the
                // same try block.
                connectivityManager.registerNetworkCallback(networkRequest, networkCallback!!)
                networkCallbackRegistered = true
                logger.writeLogAsync("NetworkCallback: 网络状态监听注册成功")

            } catch (e: Exception) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("NetworkCallback: 注册网络状态监听失败 - ${e.message}")
            }
        }

        fun unregisterNetworkCallback(context: Context) {
            // Returns without action if no callback was registered or the reference is missing.
            if (!networkCallbackRegistered || networkCallback == null) return

            try {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                connectivityManager.unregisterNetworkCallback(networkCallback!!)
                // Only the flag is reset here. The callback object stays referenced until a later
                // registration replaces it.
                networkCallbackRegistered = false
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("NetworkCallback: 网络状态监听取消成功")
            } catch (e: Exception) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("NetworkCallback: 取消网络状态监听失败 - ${e.message}")
            }
        }

        /**
         * Chooses between two recoveries: a full app restart when the process check fails,
         * otherwise a keep-alive status check. Any exception from either path is logged here.
         */
        private fun checkApplicationProcessAndRestart(context: Context) {
            val logger = LocalLogManager.getInstance(context)
            try {
                // 首先检查应用进程是否存活
                if (!isApplicationProcessAlive(context)) {
                    logger.writeLogAsync("NetworkCallback: 应用进程被杀死，正在重启应用")
                    restartApplication(context)
                } else {
                    // 应用存活，检查保活机制
                    checkAndRestartKeepAlive(context)
                }
            } catch (e: Exception) {
                logger.writeLogAsync("NetworkCallback: 检查应用进程异常 - ${e.message}")
            }
        }

        /**
         * Returns true only when a running process has a name exactly equal to the package name
         * and the application context is a MyApplication. A process named with a ":suffix" does
         * not match, and a null process list counts as not running.
         */
        private fun isApplicationProcessAlive(context: Context): Boolean {
            return try {
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                val packageName = context.packageName
                val runningProcesses = activityManager.runningAppProcesses

                val isRunning = runningProcesses?.any { process ->
                    process.processName == packageName
                } ?: false

                // 同时检查MyApplication是否正常初始化
                val myApp = context.applicationContext as? MyApplication
                val isAppInitialized = myApp != null

                // Only the missing-process case is logged. A context that is not MyApplication
                // fails the check without a log line.
                if (!isRunning) {
                    val logger = LocalLogManager.getInstance(context)
                    logger.writeLogAsync("NetworkCallback: 应用进程检查 - 进程未运行")
                }

                // Both conditions must hold. For example, a running process with a
                // non-MyApplication context still returns false.
                isRunning && isAppInitialized
            } catch (e: Exception) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("NetworkCallback: 检查应用进程异常 - ${e.message}")
                // Any failure during the check counts as dead, which sends the caller into
                // restartApplication.
                false
            }
        }

        /**
         * Reads the status once and calls initializeKeepAlive only when isRunning is false, so a
         * running service is left alone.
         */
        private fun checkAndRestartKeepAlive(context: Context) {
            val logger = LocalLogManager.getInstance(context)
            try {
                val keepAliveManager = KeepAliveManager.getInstance(context)
                val status = keepAliveManager.getKeepAliveStatus()

                if (!status.isRunning) {
                    logger.writeLogAsync("NetworkCallback: LocationService未运行，尝试重启")
                    keepAliveManager.initializeKeepAlive()
                }
            } catch (e: Exception) {
                logger.writeLogAsync("NetworkCallback: 检查并重启保活机制异常 - ${e.message}")
            }
        }

        /**
         * Tries two recoveries in sequence: launching the main activity now, and starting the
         * keep-alive five seconds later, whether or not the launch worked.
         */
        private fun restartApplication(context: Context) {
            val logger = LocalLogManager.getInstance(context)
            try {
                logger.writeLogAsync("NetworkCallback: 开始重启应用")

                // 方案1: 尝试直接启动应用主Activity
                val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                if (launchIntent != null) {
                    // NEW_TASK is required when starting an activity from a non-Activity context.
                    // CLEAR_TOP and SINGLE_TOP reuse an existing instance rather than stacking a
                    // new one.
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    context.startActivity(launchIntent)
                    logger.writeLogAsync("NetworkCallback: 通过启动主Activity重启应用成功")
                } else {
                    logger.writeLogAsync("NetworkCallback: 无法获取启动Intent")
                }

                // 方案2: 延迟启动服务
                CoroutineScope(Dispatchers.Default).launch {
                    kotlinx.coroutines.delay(5000) // 延迟5秒给应用启动时间
                    try {
                        val keepAliveManager = KeepAliveManager.getInstance(context)
                        keepAliveManager.initializeKeepAlive()
                        logger.writeLogAsync("NetworkCallback: 延迟启动保活机制完成")
                    } catch (e: Exception) {
                        logger.writeLogAsync("NetworkCallback: 延迟启动保活机制异常 - ${e.message}")
                    }
                }

            } catch (e: Exception) {
                logger.writeLogAsync("NetworkCallback: 重启应用异常 - ${e.message}")
            }
        }
    }

    /**
     * The action is read before leaving the main thread, and all work then runs on a Default
     * dispatcher coroutine, so onReceive returns immediately.
     */
    override fun onReceive(context: Context, intent: Intent) {
        val logger = LocalLogManager.getInstance(context)
        val action = intent.action
        // 在协程中处理接收事件
        CoroutineScope(Dispatchers.Default).launch {
            try {
                when (action) {
                    // Standard and vendor quick-boot actions all take the same path.
                    Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_REBOOT -> {
                        handleBootEvent(context)
                    }

                    "android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                        handleBootEvent(context)
                    }

                    Intent.ACTION_SCREEN_ON -> {
                        handleScreenOn(context)
                    }

                    // Screen-off and unlock both run the same process and keep-alive check, each
                    // with its own error log.
                    Intent.ACTION_SCREEN_OFF -> {
                        // 屏幕熄灭，检查并在必要时重启
                        try {
                            checkAndRestartIfNeeded(context)
                        } catch (e: Exception) {
                            logger.writeLogAsync("SystemBroadcastReceiver: 处理屏幕熄灭事件异常 - ${e.message}")
                        }
                    }

                    Intent.ACTION_USER_PRESENT -> {
                        // 用户解锁事件，检查当前状态并在必要时恢复
                        try {
                            checkAndRestartIfNeeded(context)
                        } catch (e: Exception) {
                            logger.writeLogAsync("SystemBroadcastReceiver: 处理用户解锁事件异常 - ${e.message}")
                        }
                    }

                    ConnectivityManager.CONNECTIVITY_ACTION -> {
                        // 网络状态变化
                        try {
                            // Registers the network callback only if none is active yet. Once
                            // registered, later connectivity broadcasts do nothing here.
                            if (!networkCallbackRegistered) {
                                registerNetworkCallback(context)
                            }
                        } catch (e: Exception) {
                            logger.writeLogAsync("SystemBroadcastReceiver: 处理网络连接变化事件异常 - ${e.message}")
                        }
                    }
                }
                // 获取当前系统剩余电量
                logBatteryLevel(context)
            } catch (e: Exception) {
                logger.writeLogAsync("SystemBroadcastReceiver: 处理广播事件时发生异常 - ${e.message}")
            }
        }
    }

    /**
     * Converts level and scale into a percentage. For example, level 45 and scale 50 give
     * 45*100/50.0 = 90.0, logged as 90%.
     */
    private fun logBatteryLevel(context: Context) {
        try {
            val ifilter = android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED)
            // Registering with a null receiver registers nothing and only returns the sticky
            // battery intent, or null if there is none.
            val batteryStatus = context.registerReceiver(null, ifilter)
            val level = batteryStatus?.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, -1) ?: -1
            val scale = batteryStatus?.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, -1) ?: -1
            // A missing intent or missing extra leaves -1, and then nothing is logged.
            if (level != -1 && scale != -1) {
                val batteryPct = (level * 100 / scale.toFloat()).toInt()
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 收到唤醒 - 当前电量: ${batteryPct}%")
            }
        } catch (e: Exception) {
            val logger = LocalLogManager.getInstance(context)
            logger.writeLogAsync("SystemBroadcastReceiver: 获取电量失败 - ${e.message}")
        }
    }

    private fun handleBootEvent(context: Context) {
        val logger = LocalLogManager.getInstance(context)

        // Thread.sleep blocks the Default worker thread for 15 s here and 10 s later rather than
        // suspending, so a single boot event holds a thread for at least 25 s.
        try {
            // 延迟一段时间后启动保活机制
            Thread.sleep(15000L)

            // 确保广播监听机制初始化
            initializeBroadcastListeners(context)

            // 检查应用进程状态，如果被杀死则重启应用
            if (!isAppProcessAlive(context)) {
                logger.writeLogAsync("SystemBroadcastReceiver: 开机时应用进程未运行，启动应用")
                // When the first check fails, only restartApplication2 runs here. The keep-alive
                // start happens inside it after its own five-second delay.
                restartApplication2(context)
            } else {
                // 应用进程正常，启动保活机制
                val keepAliveManager = KeepAliveManager.getInstance(context)
                // initializeKeepAlive reports success as a Boolean. Only a false result is logged,
                // and nothing retries it.
                val success = keepAliveManager.initializeKeepAlive()

                if (!success) {
                    logger.writeLogAsync("SystemBroadcastReceiver: 开机启动保活机制失败")
                }
            }

            // 短暂延迟后再次检测应用进程状态
            Thread.sleep(10000L)
            // The second check may relaunch again even after a relaunch in the first branch, in
            // which case a second delayed keep-alive start is scheduled.
            if (!isAppProcessAlive(context)) {
                restartApplication2(context)
            }
        } catch (e: Exception) {
            logger.writeLogAsync("SystemBroadcastReceiver: 开机启动保活机制异常 - ${e.message}")
        }
    }

    /**
     * Runs in a fixed order: daily summary, optional survival notification, then the process and
     * keep-alive check. An exception in an earlier step skips the later ones.
     */
    private fun handleScreenOn(context: Context) {
        val logger = LocalLogManager.getInstance(context)
        // Two separator lines mark each screen-on in the log.
        logger.writeLogAsync("***************************************")
        logger.writeLogAsync("***************************************")
        try {
            // 检查并发送日报
            DailySummaryManager.checkAndSendDailySummary(context)

            // 发送存活提醒通知（如果存活提醒功能开启）
            showSurvivalNotification(context)

            checkAndRestartIfNeeded(context)

        } catch (e: Exception) {
            logger.writeLogAsync("SystemBroadcastReceiver: 处理屏幕亮起事件异常 - ${e.message}")
        }
    }

    /**
     * 检查应用进程是否存活
     */
    private fun isAppProcessAlive(context: Context): Boolean {
        // Same test as the companion's isApplicationProcessAlive: an exact process-name match plus
        // a MyApplication application context. Only the log prefix differs.
        try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            val packageName = context.packageName

            // 检查应用进程是否在运行
            val runningProcesses = activityManager.runningAppProcesses
            val isRunning = runningProcesses?.any { process ->
                process.processName == packageName
            } ?: false

            // 同时检查MyApplication是否正常初始化
            val myApp = context.applicationContext as? com.belsaren.android.footprint.MyApplication
            val isAppInitialized = myApp != null

            if (!isRunning) {
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 应用进程检查 - 进程未运行")
            }

            return isRunning && isAppInitialized
        } catch (e: Exception) {
            val logger = LocalLogManager.getInstance(context)
            logger.writeLogAsync("SystemBroadcastReceiver: 检查应用进程异常 - ${e.message}")
            return false
        }
    }

    /**
     * 重启应用
     */
    private fun restartApplication2(context: Context) {
        // Mirrors the companion's restartApplication: it launches the main activity if a launch
        // intent exists, then always schedules initializeKeepAlive five seconds later.
        val logger = LocalLogManager.getInstance(context)
        try {
            logger.writeLogAsync("SystemBroadcastReceiver: 开始重启应用")

            // 方案1: 尝试直接启动应用主Activity
            val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
            if (launchIntent != null) {
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                context.startActivity(launchIntent)
                logger.writeLogAsync("SystemBroadcastReceiver: 通过启动主Activity重启应用成功")
            } else {
                logger.writeLogAsync("SystemBroadcastReceiver: 无法获取启动Intent")
            }

            // 方案2: 延迟启动服务
            CoroutineScope(Dispatchers.Default).launch {
                delay(5000L) // 延迟给应用启动时间
                try {
                    val keepAliveManager = KeepAliveManager.getInstance(context)
                    keepAliveManager.initializeKeepAlive()
                    logger.writeLogAsync("SystemBroadcastReceiver: 延迟启动保活机制完成")
                } catch (e: Exception) {
                    logger.writeLogAsync("SystemBroadcastReceiver: 延迟启动保活机制异常 - ${e.message}")
                }
            }

        } catch (e: Exception) {
            logger.writeLogAsync("SystemBroadcastReceiver: 重启应用异常 - ${e.message}")
        }
    }

    /**
     * 检查并在必要时重启应用和保活机制
     */
    fun checkAndRestartIfNeeded(context: Context) {
        // Public entry used by screen-on, screen-off and unlock. A dead process triggers a restart
        // and returns early, skipping the keep-alive status check.
        val logger = LocalLogManager.getInstance(context)

        try {
            // 首先检查应用进程是否被杀死
            if (!isAppProcessAlive(context)) {
                logger.writeLogAsync("SystemBroadcastReceiver: 应用进程被杀死，正在重启应用")
                restartApplication2(context)
                return
            }

            // 检查保活机制状态，LocationService未运行时重新初始化
            val keepAliveLogger = LocalLogManager.getInstance(context)
            try {
                val keepAliveManager = KeepAliveManager.getInstance(context)
                val status = keepAliveManager.getKeepAliveStatus()

                // initializeKeepAlive runs only when the status says the service is not running.
                if (!status.isRunning) {
                    keepAliveManager.initializeKeepAlive()
                }
            } catch (e: Exception) {
                keepAliveLogger.writeLogAsync("SystemBroadcastReceiver: 检查并重启保活机制异常 - ${e.message}")
            }

        } catch (e: Exception) {
            logger.writeLogAsync("SystemBroadcastReceiver: 检查应用进程异常 - ${e.message}")
        }
    }

    /**
     * 显示存活提醒通知
     */
    private fun showSurvivalNotification(context: Context) {
        // Does nothing unless the shared preference enables the reminder. It re-creates the
        // channel on each call (same ID, so the channel is reused) and posts under fixed
        // notification ID 2003, which replaces the previous reminder instead of stacking.
        val prefs = PrefsStore.getSharedInstance()
        if (prefs.enableSurvivalReminderNotification) {
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                // 创建通知渠道（Android 8.0+）
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel(
                        "survival_reminder_channel",
                        "存活提醒",
                        NotificationManager.IMPORTANCE_HIGH
                    )
                    channel.description = "显示后台服务存活状态"
                    notificationManager.createNotificationChannel(channel)
                }

                // 创建点击通知后的跳转Intent
                val intent = Intent(context, MainMapActivity::class.java)
                // Fixed request code 200 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
                // FLAG_IMMUTABLE is needed on newer Android versions, where a PendingIntent must
                // declare its mutability.
                val pendingIntent = android.app.PendingIntent.getActivity(
                    context,
                    200,
                    intent,
                    android.app.PendingIntent.FLAG_IMMUTABLE or android.app.PendingIntent.FLAG_UPDATE_CURRENT
                )

                // 构建通知
                val notification = androidx.core.app.NotificationCompat.Builder(context, "survival_reminder_channel")
                    .setContentTitle("一生足迹存活提醒")
                    .setContentText("当前正常后台记录中")
                    .setSmallIcon(R.drawable.ic_launcher_foreground)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()

                // 显示通知
                notificationManager.notify(2003, notification)
            } catch (e: Exception) {
                // Only exceptions thrown inside the enabled branch are caught and logged.
                val logger = LocalLogManager.getInstance(context)
                logger.writeLogAsync("SystemBroadcastReceiver: 发送存活提醒失败 - ${e.message}")
            }
        }
    }
}
