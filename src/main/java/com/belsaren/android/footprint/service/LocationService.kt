/*
 * Keeps location recording alive in the background through a foreground service. The service posts
 * a persistent notification, holds a partial wake lock during the day, and sets exact wake-up
 * alarms whose period depends on a trusted-WiFi pause, the night hours and the running mode. The
 * first start command looks up LocationManager2 on a worker thread. Back on the main thread it
 * then starts updates, WiFi monitoring, BLE and a keep-alive request, and falls back to the system
 * location manager if the lookup fails. Later start commands only refresh the notification and
 * dispatch on the intent action. The nested receiver handles each alarm broadcast: it starts the
 * service, sets the next alarm using its own copy of the interval rules, and asks the service to
 * resync the keep-alive interval.
 */
package com.belsaren.android.footprint.service

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Handler
import android.os.Build
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.belsaren.android.footprint.MainMapActivity
import com.belsaren.android.footprint.Manager.DailySummaryManager
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.location.FusedLocationManager
import com.belsaren.android.footprint.location.LocationComponentFactory
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.location.SystemLocationManager
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import com.belsaren.android.footprint.prefs.AppPrefs
import app.browser.GmsAvailability
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LocationService : Service() {
    /**
     * Stays null until onLocationManagerInitialized runs on the main thread. The fallback path
     * never sets it, so syncKeepAlive returns early and onDestroy only logs that there is nothing
     * to stop.
     */
    var locationTracker: LocationManager2? = null // 位置追踪管理器
    /**
     * Created without reference counting and without a timeout, so a single release frees it.
     * releaseWakeLock sets the field back to null, which makes the next acquireWakeLock build a
     * fresh lock.
     */
    private var wakeLock: PowerManager.WakeLock? = null // 唤醒锁

    private var alarmManager: AlarmManager? = null
    /**
     * Remains null when exact alarms are not permitted at onCreate or when setup throws.
     * scheduleNextAlarm then returns at once, so this instance never sets an alarm itself.
     */
    private var alarmIntent: PendingIntent? = null

    /**
     * Separates the first onStartCommand, which starts initialization, from later ones. It is only
     * touched on the main thread and is never reset.
     */
    private var started: Boolean = false // 服务是否已经开始标志

    // 通知ID常量
    private val NOTIFICATION_ID = 1000
    private val CHANNEL_ID = "location_service_channel" // 唯一常驻前台位置服务通道
    /**
     * The receiver repeats this string literally. With the same package and request code 0, both
     * sides get the same PendingIntent, so each new exact alarm replaces the pending one instead
     * of adding another.
     */
    private val WAKELOCK_ALARM_ACTION = "com.belsaren.android.footprint.WAKELOCK_ALARM"

    // 不同模式的定位间隔 (毫秒)
    private val FREQUENT_INTERVAL = (15 * 60 * 1000).toLong() // 15分钟
    /**
     * 30 × 60 × 1000 = 1,800,000 ms. The system-manager fallback uses one thirtieth of it, 60,000
     * ms, as its update interval.
     */
    private val NORMAL_INTERVAL = (30 * 60 * 1000).toLong()   // 30分钟
    private val LOW_INTERVAL = (60 * 60 * 1000).toLong() // 60分钟 (夜间模式 / low模式)
    /**
     * 120 × 60 × 1000 = 7,200,000 ms. getAlarmInterval returns it before the night hours or the
     * running mode are even checked.
     */
    private val WIFI_PAUSED_INTERVAL = 120 * 60 * 1000L // 120分钟 (受信任WiFi暂停GPS时)

    // ========== 夜间模式相关工具方法 ==========
    
    /**
     * 检查当前是否是夜间休眠模式
     */
    private fun isNightMode(): Boolean {
        val prefs = AppPrefs.getSharedInstance()
        // With the night option off, the configured hours are ignored and the daytime intervals
        // and wake-lock rules apply.
        if (!prefs.getEnableNightLowPowerMode2()) return false
        
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        val startHour = prefs.getNightModeStartHour2()
        val endHour = prefs.getNightModeEndHour2()
        
        // The hours form a half-open range. With start 23 and end 6, hours 23 and 5 count as night
        // but 6 does not. With start 10 and end 16, hour 16 is day. If start equals end, the first
        // branch matches no hour, so night mode never begins.
        return if (startHour <= endHour) {
            // 同一天内（如 10:00-16:00）：使用左闭右开区间 [start, end)
            currentHour >= startHour && currentHour < endHour
        } else {
            // 跨午夜（如 23:00-06:00）：[start, 24) + [0, end)
            currentHour >= startHour || currentHour < endHour
        }
    }
    
    /**
     * 计算指定小时下一次到达时的毫秒时间戳
     */
    private fun getTimeForHour(hour: Int, baseTime: Long): Long {
        // Takes the current date and clock, then sets the given hour at :00:00.000. baseTime only
        // decides whether that moment has already passed.
        val cal = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // 如果该时间点已过，推到明天
        if (cal.timeInMillis <= baseTime) {
            // An exact match counts as passed. At 22:30, hour 23 gives 23:00 today, while hour 6
            // gives 06:00 tomorrow.
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return cal.timeInMillis
    }

    override fun onCreate() {
        super.onCreate()
        // Set before any other setup, so the flag reports the instance as alive even if the
        // foreground start or the alarm setup below fails.
        isRunning = true
        // 写入日志：服务创建，记录进程ID
        val mgr = LocalLogManager.getInstance(this)
        mgr.writeLogAsync("LocationService: onCreate (PID: ${android.os.Process.myPid()})")

        // On Android O and later, the channel must exist before startForeground posts a
        // notification. Registering an existing ID again on a later onCreate only updates its name
        // and description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means the persistent foreground-service notification makes no sound.
            val channel = NotificationChannel(
                CHANNEL_ID,
                "后台定位服务-去掉可能导致无法记录",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.description = "该通知用于后台持续记录位置信息-请勿去掉"
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }

        try {
            // Moves to the foreground before taking the wake lock and setting up alarms. A failure
            // is logged and creation continues.
            startForegroundCompat(buildStartingNotification())
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: onCreate 启动前台服务失败 - ${e.message}")
        }

        // Acquired unconditionally here. updateWakeLockForMode at the end of onCreate releases it
        // again if the current hour falls in the night range.
        acquireWakeLock()

        // 设置闹钟唤醒
        try {
            alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From Android S the exact-alarm permission can be missing. In that case alarmIntent
            // stays null and every later scheduleNextAlarm call does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager?.canScheduleExactAlarms() == false) {
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: 缺少精确闹钟权限，无法设置AlarmManager")
            } else {
                // Restricting the action to this package limits delivery of the alarm broadcast to
                // this app's own receivers.
                val alarmIntentIntent = Intent(WAKELOCK_ALARM_ACTION).apply { setPackage(packageName) }
                // Android S and later require an explicit mutability flag. FLAG_UPDATE_CURRENT
                // reuses an existing matching PendingIntent, including one the receiver created.
                alarmIntent = PendingIntent.getBroadcast(
                    this, 0, alarmIntentIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                scheduleNextAlarm()
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: AlarmManager已设置")
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 设置AlarmManager失败: ${e.message}")
        }
        // Runs after acquireWakeLock, so a service created during night hours gives up the lock it
        // just took.
        updateWakeLockForMode()
    }

    /**
     * 启动前台服务的兼容方法
     * 根据Android版本选择不同的startForeground调用
     * @param notification 通知对象
     */
    private fun startForegroundCompat(notification: Notification) {
        // From Android Q the location foreground-service type is declared with the call. Calling
        // again with the same ID replaces the shown notification. Exceptions are logged here, so
        // they never reach the callers' own try blocks.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
            } else {
                // 传统调用方式
                startForeground(NOTIFICATION_ID, notification)
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: startForeground 失败 - ${e.message}")
        }
    }



    /**
     * A service launched through startForegroundService must call startForeground soon after. So
     * every start command posts the starting notification first, even when the instance is already
     * running.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            startForegroundCompat(buildStartingNotification())
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: onStartCommand 启动前台服务失败 - ${e.message}")
        }

        if (started) {
            // 如果服务已经在运行，只更新通知并处理命令
            updateNotification()
            // On later starts the command is handled at once. On the first start it waits until
            // initialization succeeds.
            handleCommand(intent)
            return Service.START_STICKY
        } else {
            // 首次启动：在后台线程中初始化并启动定位
            started = true
            // Initialization runs off the main thread and carries the intent along, so its action
            // is handled afterwards. LocationServiceTask with argument 1 starts on its own thread
            // at the same time, whatever the outcome of initialization.
            Thread { initLocationManagerAsync(intent) }.start()
            Thread(LocationServiceTask(this, 1)).start()
        }
        // START_STICKY lets the system recreate a killed service with a null intent. handleCommand
        // treats a null intent as no action.
        return Service.START_STICKY
    }

    /**
     * 后台线程：取得共用的 LocationManager2；成功或失败都切回主线程处理。
     */
    private fun initLocationManagerAsync(intent: Intent?) {
        val service = this
        try {
            // Any exception from the lookup sends control to the system-manager fallback instead.
            val locationManager = LocationManager2.getInstance(service)
            // Both outcomes are posted to the main looper. As a result, locationTracker, the
            // notification and command handling are only touched on the main thread.
            Handler(Looper.getMainLooper()).post {
                service.onLocationManagerInitialized(locationManager, intent)
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(service).writeLogAsync("LocationService: LocationManager 异步初始化失败 - ${e.message}")
            Handler(Looper.getMainLooper()).post {
                service.fallbackToSystemServiceAsync()
            }
        }
    }

    /**
     * LocationManager2 就绪：开始定位、WiFi 自动暂停监听、蓝牙共享与保活定位，然后处理首个命令。
     */
    fun onLocationManagerInitialized(manager: LocationManager2, intent: Intent?) {
        // Assigned before the calls below, because syncKeepAlive reads locationTracker and returns
        // early while it is null.
        locationTracker = manager
        val log = LocalLogManager.getInstance(this)
        try {
            // If any step throws, the remaining steps are skipped. For example, a failing
            // startLocationUpdates skips WiFi monitoring, BLE and keep-alive. The notification
            // still switches to the tracking text and the first command is still handled.
            manager.startLocationUpdates()
            WifiAutoGpsManager.getInstance(this).startMonitoring(manager)
            manager.initBle()
            syncKeepAlive()
            log.writeLogAsync("LocationService: LocationManager 初始化完成，定位已启动")
        } catch (e: Exception) {
            log.writeLogAsync("LocationService: 启动定位失败 - ${e.message}")
        }
        updateNotification()
        handleCommand(intent)
    }

    /**
     * LocationManager2 初始化失败时：直接用系统 LocationManager 记录定位；再失败则只保留服务。
     */
    fun fallbackToSystemServiceAsync() {
        try {
            val recorder = LocationDataRecorder.getInstance(this)
            // Each fix is recorded in a new IO coroutine, so the listener does not block. The
            // interval is 1,800,000 / 30 = 60,000 ms, and a minimum distance of 0 means no fix is
            // filtered out by distance.
            SystemLocationManager.getInstance(this).startLocationUpdates({ location ->
                CoroutineScope(Dispatchers.IO).launch { recorder.recordLocation(location) }
            }, NORMAL_INTERVAL / 30, 0f)
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 已改用系统定位服务")
        } catch (e: Exception) {
            // Reached only when the system manager also throws. The service keeps running and
            // starts LocationServiceTask with argument 2.
            Thread(LocationServiceTask(this, 2)).start()
        }
    }

    override fun onDestroy() {
        val mgr = LocalLogManager.getInstance(this)
        mgr.writeLogAsync("LocationService: onDestroy")
        mgr.writeLogAsync("LocationService: onDestroy() 开始")

        super.onDestroy()
        // Cleared early, so code checking isRunning sees the instance as gone for the rest of
        // teardown.
        isRunning = false

        // 停止 WiFi 监听
        WifiAutoGpsManager.getInstance(this).stopMonitoring()

        // 停止位置更新和定时器
        locationTracker?.let {
            try {
                // An exception while stopping is logged, and teardown continues with the wake lock
                // and the alarm.
                it.stopLocationUpdates() // 停止位置更新
                it.stopKeepAlive() // 停止保活定位
                mgr.writeLogAsync("LocationService: 位置更新已停止")
            } catch (e: Exception) {
                mgr.writeLogAsync("LocationService: 停止位置更新失败 - ${e.message}")
            }
        } ?: run {
            mgr.writeLogAsync("LocationService: LocationManager 未初始化，无需停止位置更新")
        }

        // 释放WakeLock
        releaseWakeLock()

        // 取消AlarmManager
        try {
            // Cancels both the scheduled alarm and the PendingIntent itself. A later getBroadcast
            // with the same action then creates a new PendingIntent.
            alarmIntent?.let { intent ->
                alarmManager?.cancel(intent)
                intent.cancel()
                alarmIntent = null
            }
        } catch (e: Exception) {
            mgr.writeLogAsync("LocationService: 取消AlarmManager失败: ${e.message}")
        }

        // 服务销毁后尝试重启（10 秒内最多一次）
        try {
            val nowMs = System.currentTimeMillis()
            // The timestamp lives in the companion object, so it survives instance recreation
            // within one process. If the service is destroyed at t and again at t + 5,000 ms, only
            // the first triggers a restart. At t + 10,000 ms another restart is allowed.
            if (nowMs - lastRestartMillis >= 10_000L) {
                lastRestartMillis = nowMs

                // 先检查系统定位开关，如果关闭则不重启服务
                val systemLocEnabled = try {
                    // Android P and later report the location switch directly. Older versions read
                    // LOCATION_MODE, where any value other than LOCATION_MODE_OFF counts as on.
                    // Any exception counts as off, and the restart is skipped.
                    val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        lm.isLocationEnabled
                    } else {
                        Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF) != Settings.Secure.LOCATION_MODE_OFF
                    }
                } catch (_: Exception) { false }

                if (!systemLocEnabled) {
                    LocalLogManager.getInstance(this).writeLogAsync("LocationService: 系统定位开关已关闭，跳过服务重启")
                } else {
                    // 检查是否有定位相关权限
                    val hasLocationPerms = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    
                    // Either fine or coarse permission is enough to restart. The fused keep-alive
                    // in syncKeepAlive needs both, plus background access from Android Q on.
                    if (!hasLocationPerms) {
                        LocalLogManager.getInstance(this).writeLogAsync("LocationService: 缺少必要权限，跳过服务重启")
                    } else {
                        // 权限和开关都正常，执行重启
                        val startIntent = Intent(this, LocationService::class.java).apply {
                            // handleCommand matches no branch for START_TRACKING. Tracking resumes
                            // through the new instance's onCreate and first onStartCommand.
                            action = "START_TRACKING"
                        }
                        
                        val isAndroid12Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        
                        if (isAndroid12Plus) {
                            // Android 12+：使用普通 startService
                            try {
                                // The platform may refuse a background start here with an
                                // exception. The exception is only logged.
                                startService(startIntent)
                                LocalLogManager.getInstance(this).writeLogAsync("LocationService: Android 12+ 普通服务重启命令已发送以便提权")
                            } catch (e: Exception) {
                                LocalLogManager.getInstance(this).writeLogAsync("LocationService: Android 12+ 重启被后台限制拦截: ${e.message}")
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On Android O through R the new instance is then obliged to call
                            // startForeground, which it does in onCreate and onStartCommand.
                            startForegroundService(startIntent)
                            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 前台服务重启命令已发送")
                        } else {
                            startService(startIntent)
                            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 普通服务重启命令已发送")
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 重启服务失败: ${e.message}")
        }

        // 写入日志：服务销毁完成
        mgr.writeLogAsync("LocationService: onDestroy() 完成，服务重启已触发")
    }

    override fun onBind(intent: Intent?): IBinder? {
        // Binding is not supported. Other code reaches the service only through start intents and
        // the companion members.
        return null
    }

    /**
     * 更新常驻通知内容
     */
    fun updateNotification() {
        try {
            // startForeground and notify both use NOTIFICATION_ID, so both update the one
            // notification shown for the service.
            val notification = buildTrackingNotification()
            startForegroundCompat(notification)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, notification)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 更新通知失败 - ${e.message}")
        }
    }

    /**
     * Shown until initialization finishes. It has no tap action and no timestamp, and it is
     * ongoing, so the user cannot swipe it away.
     */
    private fun buildStartingNotification(): Notification {
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("一生足迹")
            .setContentText("正在启动...")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setAutoCancel(false)
            .setShowWhen(false)
            .build()
    }

    /**
     * 构建通知，点击后打开主界面
     */
    private fun buildTrackingNotification(): Notification {
        // 创建点击通知后打开主界面的Intent
        val mainActivityIntent = Intent(this, MainMapActivity::class.java)
        // Request code 0 with no extras, so every rebuild yields an equivalent immutable
        // PendingIntent to MainMapActivity.
        val mainPendingIntent = PendingIntent.getActivity(
            this,
            0,
            mainActivityIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        // 返回一个新的通知对象，复用已创建的通道。
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("一生足迹")
            .setContentText("正在后台记录您的轨迹")
            .setSmallIcon(R.mipmap.ic_launcher) // 保留启动器图标作为应用标识
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentIntent(mainPendingIntent) // 设置点击通知后的跳转
            .setOngoing(true) // 不可删除
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setCategory(NotificationCompat.CATEGORY_SERVICE)
            .setAutoCancel(false)
            .setShowWhen(true)
            .build()
    }

    /**
     * 处理启动命令
     * @param intent 启动Intent
     */
    private fun handleCommand(intent: Intent?) {
        // Each action gets its own if-check. A null intent, as after a sticky restart, matches
        // none of them.
        if (intent?.action == "GEOFENCE_TRIGGERED_START") {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 由地理围栏触发启动")
        }

        if (intent?.action == "ALARM_WAKEUP_START") {
            val mgr = LocalLogManager.getInstance(this)
            // Order: fit the wake lock to the current hour, set the next alarm from a freshly
            // computed interval, then check the daily summary.
            mgr.writeLogAsync("LocationService: 由AlarmManager唤醒启动")
            
            // 根据当前运行模式决定是否持有WakeLock
            updateWakeLockForMode()

            // 调度下一次闹钟
            scheduleNextAlarm()

            // 检查每日总结
            DailySummaryManager.checkAndSendDailySummary(this)
        }

        if (intent?.action == "com.belsaren.android.footprint.RESCHEDULE_ALARM") {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 收到闹钟重调度请求")
            // Recomputes the interval, so a changed mode or night setting applies to the pending
            // alarm.
            scheduleNextAlarm()
        }

        // 闹钟接收器发来的保活间隔同步指令
        if (intent?.action == "SYNC_KEEP_ALIVE_INTERVAL") {
            LocalLogManager.getInstance(this).writeLogAsync("KB: sync-req")
            // The receiver sends this after each alarm, so the keep-alive interval follows
            // charging, night hours and WiFi pause as they change.
            syncKeepAlive()
        }
    }

    companion object {
        /**
         * Held per process and reset when the process dies. Only onDestroy reads or writes it.
         */
        private var lastRestartMillis: Long = 0L

        /** 服务实例是否存活（onCreate 到 onDestroy 之间） */
        @Volatile
        var isRunning: Boolean = false
            /**
             * Written only by onCreate and onDestroy. Being volatile, its latest value is visible
             * to readers on other threads.
             */
            private set

        /**
         * 重起闹钟
         */
        fun rescheduleAlarm(context: Context) {
            try {
                // If the service is not running, this start creates it, and the reschedule is
                // handled only once initialization succeeds. Any exception, such as a refused
                // background start, is swallowed.
                val intent = Intent(context, LocationService::class.java).apply {
                    action = "com.belsaren.android.footprint.RESCHEDULE_ALARM"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(intent)
                } else {
                    context.startService(intent)
                }
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 按充电状态与运行模式同步保活定位的间隔，必要时重新启动保活定位。
     */
    private fun syncKeepAlive() {
        // When charging, runningModel 1 gives 900,000 ms and any other mode gives 1,800,000 ms,
        // even at night or during a WiFi pause. On battery at night, the alarm interval of
        // 3,600,000 ms is used.
        val baseAlarm = getAlarmInterval()
        val targetInterval = if (isCharging()) {
            if (AppPrefs.getSharedInstance().runningModel == 1) FREQUENT_INTERVAL else NORMAL_INTERVAL
        } else {
            baseAlarm
        }
        
        LocalLogManager.getInstance(this).writeLogAsync("KB: sync chg=${isCharging()} T=$targetInterval")

        val m = locationTracker ?: return
        // Skipping an active request at the same interval avoids tearing down and re-registering
        // it on every alarm.
        if (m.fusedActive && m.lastBleTime == targetInterval) {
            return
        }

        // The active request is stopped first, so two keep-alive requests never run at once.
        if (m.fusedActive) {
            m.stopKeepAlive() // 先停止当前的保活定位
        }

        var keepAliveRequested = false
        // With Google Play services available, the fused provider is used. Otherwise the platform
        // network provider is used.
        if (GmsAvailability.isAvailable(m.context)) {
            LocalLogManager.getInstance(m.context).writeLogAsync("KB: A-ok TX T=$targetInterval")
            val fused = FusedLocationManager.getInstance(m.context)
            val onLocation = LocationComponentFactory(m, 2)
            val fusedContext = fused.context
            // All of these must hold: fine location, coarse location, and from Android Q
            // background location. Otherwise only FA: AUTH-NG is logged and no request is made.
            if (ContextCompat.checkSelfPermission(fusedContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(fusedContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                    ContextCompat.checkSelfPermission(fusedContext, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)
            ) {
                // Without a fused client nothing is requested, so keepAliveRequested and
                // fusedActive both end up false.
                if (fused.fusedClient == null) {
                    fused.manager.writeLogAsync("FA: SIL")
                } else {
                    // Clears any earlier keep-alive on the fused manager before its callback field
                    // is overwritten.
                    fused.stopKeepAliveMode()
                    try {
                        // Uses balanced power, the target as interval and half of it as the
                        // fastest rate. For 1,800,000 ms, fixes arrive no more often than every
                        // 900,000 ms.
                        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, targetInterval)
                            .setMinUpdateIntervalMillis(targetInterval / 2)
                            .build()
                        fused.keepAliveCallback = object : LocationCallback() {
                            override fun onLocationResult(result: LocationResult) {
                                // Results with a null lastLocation do not invoke onLocation.
                                result.lastLocation?.let { onLocation() }
                            }
                        }
                        // The request completes asynchronously. The failure listener may later
                        // clear the callback and set fusedActive to false, after this method has
                        // already set it true.
                        fused.fusedClient
                            ?.requestLocationUpdates(request, fused.keepAliveCallback!!, Looper.getMainLooper())
                            ?.addOnSuccessListener { fused.manager.writeLogAsync("FA: TX T=$targetInterval") }
                            ?.addOnFailureListener { e ->
                                fused.manager.writeLogAsync("FA: TX-ERR ${e.message}")
                                fused.keepAliveCallback = null
                                m.fusedActive = false
                            }
                        // Set once the request is submitted, not when it succeeds.
                        keepAliveRequested = true
                    } catch (e: Exception) {
                        fused.manager.writeLogAsync("FA: TX-ERR ${e.message}")
                        fused.keepAliveCallback = null
                    }
                }
            } else {
                fused.manager.writeLogAsync("FA: AUTH-NG")
            }
        } else {
            LocalLogManager.getInstance(m.context).writeLogAsync("KB: B-ok TX T=$targetInterval")
            val system = m.systemLocator
            val onLocation = LocationComponentFactory(m, 3)
            system.stopKeepAliveMode()
            // If the network provider is disabled, only FB: AUTH-NG is logged and
            // keepAliveRequested stays false.
            if (!system.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                system.logger.writeLogAsync("FB: AUTH-NG")
            } else {
                try {
                    system.keepAliveListener = object : LocationListener {
                        override fun onLocationChanged(location: Location) {
                            onLocation()
                        }
                    }
                    val manager = system.locationManager
                    // Asks for fixes no more often than targetInterval and only after at least 50
                    // m of movement, delivered on the main looper.
                    manager.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        targetInterval,
                        50f,
                        system.keepAliveListener!!,
                        Looper.getMainLooper()
                    )
                    system.logger.writeLogAsync("FB: TX T=$targetInterval")
                    keepAliveRequested = true
                } catch (e: Exception) {
                    system.logger.writeLogAsync("FB: TX-ERR ${e.message}")
                    system.keepAliveListener = null
                }
            }
        }
        
        // Both values are stored even on failure. With fusedActive false, the early-return check
        // fails next time, so the next sync retries even at an unchanged interval.
        m.fusedActive = keepAliveRequested
        m.lastBleTime = targetInterval
    }

    /**
     * 判断设备当前是否处于充电状态
     */
    private fun isCharging(): Boolean {
        val ifilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        // A null receiver reads the sticky ACTION_BATTERY_CHANGED intent without registering
        // anything. Without that intent, the status is -1, which counts as not charging.
        val batteryStatus: Intent? = registerReceiver(null, ifilter)
        val status: Int = batteryStatus?.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) ?: -1
        return status == BatteryManager.BATTERY_PLUGGED_AC ||
               status == BatteryManager.BATTERY_PLUGGED_USB ||
               status == BatteryManager.BATTERY_PLUGGED_WIRELESS
    }

    // getAlarmInterval: 直接读 AppPrefs
    private fun getAlarmInterval(): Long {
        // Precedence: a WiFi pause beats night hours, which beat the running mode. A pause at
        // night gives 7,200,000 ms. Night alone gives 3,600,000 ms. In the daytime, mode 2 gives
        // 3,600,000 ms and mode 0 gives 1,800,000 ms.
        if (WifiAutoGpsManager.getInstance(this).isGpsPaused()) {
            return WIFI_PAUSED_INTERVAL
        }
        return if (isNightMode()) {
            LOW_INTERVAL
        } else {
            when (AppPrefs.getSharedInstance().runningModel) {
                1 -> FREQUENT_INTERVAL
                2 -> LOW_INTERVAL
                else -> NORMAL_INTERVAL
            }
        }
    }

    // 日夜切换时提早唤醒：返回下次闹钟的触发时间
    private fun adjustForNightMode(interval: Long): Long {
        val now = System.currentTimeMillis()
        // At 22:30 with a 3,600,000 ms interval, the plain trigger is 23:30. If night starts at
        // 23, the transition at 23:00 is earlier, so it is returned. With 1,800,000 ms the trigger
        // is 23:00, which is not later than the transition, so it is kept.
        val triggerAt = interval + now
        if (AppPrefs.getSharedInstance().getEnableNightLowPowerMode2()) {
            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val min = cal.get(Calendar.MINUTE)
            val start = AppPrefs.getSharedInstance().getNightModeStartHour2()
            val end = AppPrefs.getSharedInstance().getNightModeEndHour2()
            // Whichever boundary comes next, start or end, is the candidate for an early wake-up.
            val fire = Math.min(getTimeForHour(start, now), getTimeForHour(end, now))
            if (fire < triggerAt) {
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: Scheduling early wakeup for Night Mode transition at ${java.util.Date(fire)}")
                return fire
            }
        }
        return triggerAt
    }

    private fun scheduleNextAlarm() {
        try {
            // Returns silently when onCreate could not build the PendingIntent.
            val pendingIntent = alarmIntent ?: return
            val interval = getAlarmInterval()
            val adjusted = adjustForNightMode(interval)
            // An RTC_WAKEUP alarm wakes the device and is allowed to fire during Doze. Setting it
            // again with the same PendingIntent replaces the earlier alarm.
            alarmManager?.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, adjusted, pendingIntent)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 调度下次闹钟失败: ${e.message}")
        }
    }

    /**
     * 获取或重新获取WakeLock
     */
    private fun acquireWakeLock() {
        try {
            // Builds a new lock only when none is held, so repeated calls do not stack locks.
            if (wakeLock == null || !wakeLock!!.isHeld) {
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    "FootPrint:LocationTrackingWakeLock"
                )

                // 设置WakeLock为非超时模式（根据模式动态管理）
                wakeLock?.setReferenceCounted(false)

                // 获取WakeLock
                wakeLock?.acquire()

                LocalLogManager.getInstance(this).writeLogAsync("LocationService: WakeLock Acquired")
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 获取WakeLock失败: ${e.message}")
        }
    }

    /**
     * 释放WakeLock
     */
    private fun releaseWakeLock() {
        try {
            // The field is nulled in all three branches, so the next acquire creates a new lock.
            if (wakeLock != null) {
                if (wakeLock!!.isHeld) {
                    wakeLock!!.release()
                    LocalLogManager.getInstance(this).writeLogAsync("LocationService: WakeLock Released")
                } else {
                    LocalLogManager.getInstance(this).writeLogAsync("LocationService: WakeLock already released")
                }
            } else {
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: WakeLock is null during release")
            }
            wakeLock = null
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("LocationService: 释放WakeLock失败: ${e.message}")
        }
    }

    /**
     * 根据当前运行模式更新WakeLock策略
     * 夜间模式下释放WakeLock以节省电池，日间模式下获取WakeLock确保可靠定位
     */
    private fun updateWakeLockForMode() {
        // Runs only in onCreate and on each alarm wake-up. So the lock follows the night range at
        // those moments, and adjustForNightMode sets an alarm for each boundary.
        if (isNightMode()) {
            // 夜间模式：释放WakeLock，依靠AlarmManager唤醒
            if (wakeLock != null && wakeLock!!.isHeld) {
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: 夜间模式，释放 WakeLock 以节省电量")
                releaseWakeLock()
            }
        } else {
            // 日间模式：确保WakeLock已获取（用于可靠的定位更新）
            if (wakeLock == null || !wakeLock!!.isHeld) {
                LocalLogManager.getInstance(this).writeLogAsync("LocationService: 进入日间模式，重新获取 WakeLock")
                acquireWakeLock()
            }
        }
    }
    
    /**
     * 闹钟唤醒接收器：定时唤醒进程并触发定位检查
     */
    class WakeLockAlarmReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Other broadcasts that reach this receiver are ignored.
            if (intent.action == "com.belsaren.android.footprint.WAKELOCK_ALARM") {
                try {
                    // 检查Doze状态和Light Doze状态
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

                    val isDozeMode = powerManager.isDeviceIdleMode
                    // Counted as light doze when the screen is off but the device is not in deep
                    // idle. Both values are only logged.
                    val isLightDoze = !powerManager.isInteractive && !powerManager.isDeviceIdleMode

                    // 记录Doze状态信息
                    if (isDozeMode) {
                        LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: Doze状态: 设备已进入休眠, Light Doze: $isLightDoze")
                    } else {
                        LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: Doze状态: $isDozeMode, Light Doze: $isLightDoze")
                    }

                    // During a WiFi pause the next alarm is still set. However, the service is not
                    // started, no lock is taken and no sync is requested.
                    if (WifiAutoGpsManager.getInstance(context).isGpsPaused()) {
                        LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 当前处于受信任 WiFi 环境，GPS 已暂停，忽略此唤醒。")
                        scheduleNextWakeupAlarm(context)
                        return
                    }

                    // 获取WakeLock以确保唤醒期间系统不会休眠
                    val wakeLock = powerManager.newWakeLock(
                        PowerManager.PARTIAL_WAKE_LOCK,
                        "FootPrint:AlarmWakeupLock"
                    )

                    // 尝试获取WakeLock（短时间）
                    wakeLock.acquire(30000) // 获取30秒WakeLock用于初始化

                    // The 30,000 ms lock covers starting the thread and sending the intents. The
                    // finally block releases it even if a start throws, while the worker thread
                    // may keep running after release.
                    try {
                        // 在后台线程中执行定位检查
                        val nonNetworkTrigger = Thread(LocationServiceTask(context, 3))
                        // LocationServiceTask with argument 3 runs on its own thread alongside the
                        // service start.
                        nonNetworkTrigger.start()

                        // 启动服务
                        val serviceIntent = Intent(context, LocationService::class.java).apply {
                            // The service also reschedules on this action. Since both sides use
                            // the same PendingIntent, whichever schedules last sets the pending
                            // alarm.
                            action = "ALARM_WAKEUP_START"
                        }

                        // Matches the startForeground call the service makes in onCreate and
                        // onStartCommand.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.startForegroundService(serviceIntent)
                        } else {
                            context.startService(serviceIntent)
                        }

                        // 补设下次闹钟
                        scheduleNextWakeupAlarm(context)

                        // 通知服务同步保活间隔
                        syncKeepAliveIntervalFromReceiver(context)
                    } finally {
                        // 释放WakeLock
                        if (wakeLock.isHeld) {
                            wakeLock.release()
                        }
                    }

                } catch (e: Exception) {
                    LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 处理唤醒失败: ${e.message}")
                }
            }
        }

        companion object {
            /**
             * 唤醒后的定位检查：处理夜间模式切换，否则重试定位
             */
            @JvmStatic
            fun runWakeupCheck(context: Context) {
                // Because of JvmStatic, Java code can call this as a static method. When
                // handleNightModeChange reports a switch, no GPS retry is made. Otherwise
                // retryGpsIfStale runs with the tag AlarmWakeup.
                try {
                    val manager = LocationManager2.getInstance(context)
                    val triggered = manager.handleNightModeChange()
                    if (triggered) {
                        LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 夜间模式已切换，定位已更新")
                    } else {
                        manager.retryGpsIfStale("AlarmWakeup")
                    }
                } catch (e: Exception) {
                    LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 定位检查失败: ${e.message}")
                }
            }
        }
        
        /**
         * 调度下次唤醒闹钟
         */
        private fun scheduleNextWakeupAlarm(context: Context) {
            try {
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                
                // 检查Android 12+的精确闹钟权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && alarmManager.canScheduleExactAlarms() == false) {
                    // Without the Android S exact-alarm permission, the receiver sets no further
                    // alarm.
                    LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 缺少精确闹钟权限")
                    return
                }
                
                val wakeupIntent = Intent("com.belsaren.android.footprint.WAKELOCK_ALARM").apply { setPackage(context.packageName) }
                // Uses the same action, package, request code and flags as the service's
                // alarmIntent, so this call replaces any alarm the service set.
                val wakeupPendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    wakeupIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                
                // 每次重新调度前重新计算当前正确模式的间隔（避免夜间/日间切换后误用旧间隔）
                val interval = getAlarmIntervalForReceiver(context)
                val now = System.currentTimeMillis()
                // With a 1,800,000 ms interval at 05:45 and night ending at 6, the plain trigger
                // is 06:15. The 06:00 transition is earlier, so it is used instead.
                var triggerAt = now + interval

                // 计算指定小时下一次到达时的毫秒时间戳
                fun getTimeForHour(hour: Int): Long {
                    // Same rule as the service's getTimeForHour, but compared against the captured
                    // now.
                    val cal = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, hour)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    // 如果该时间点已过，推到明天
                    if (cal.timeInMillis <= now) {
                        cal.add(Calendar.DAY_OF_YEAR, 1)
                    }
                    return cal.timeInMillis
                }
                
                // 检查是否需要提前到夜间模式切换时刻
                val prefs = AppPrefs.getSharedInstance()
                if (prefs.getEnableNightLowPowerMode2()) {
                    val cal = Calendar.getInstance()
                    val nightStart = prefs.getNightModeStartHour2()
                    val nightEnd = prefs.getNightModeEndHour2()
                    
                    // 计算下次夜间模式开始/结束的最小时间
                    val triggerAtNightStart = getTimeForHour(nightStart)
                    val triggerAtNightEnd = getTimeForHour(nightEnd)
                    val fire = minOf(triggerAtNightStart, triggerAtNightEnd)
                    
                    if (fire < triggerAt) {
                        triggerAt = fire
                        LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: Scheduling early wakeup for transition at ${java.util.Date(fire)}")
                    }
                }
                
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, wakeupPendingIntent)
                
            } catch (e: Exception) {
                LocalLogManager.getInstance(context).writeLogAsync("WakeLockAlarmReceiver: 设置下次闹钟失败: ${e.message}")
            }
        }

        /**
         * 获取Receiver使用的闹钟间隔，每次调用时重新计算，确保日夜切换时不会误用旧值
         */
        private fun getAlarmIntervalForReceiver(context: Context): Long {
            if (WifiAutoGpsManager.getInstance(context).isGpsPaused()) {
                // These literals equal the service's constants: 7,200,000 ms is 120 min, 3,600,000
                // ms is 60 min, 900,000 ms is 15 min and 1,800,000 ms is 30 min. They are
                // recomputed here because the receiver runs without a service instance.
                return 7200000L // 120分钟
            }
            // 检查是否处于夜间模式
            val isNight = isNightTimeForReceiver()
            if (isNight) {
                return 3600000L // 60分钟
            }
            
            return when (AppPrefs.getSharedInstance().runningModel) {
                1 -> 900000L // 15分钟
                2 -> 3600000L // 60分钟
                else -> 1800000L // 30分钟
            }
        }
        
        /**
         * 检查Receiver环境中是否是夜间休眠模式
         */
        private fun isNightTimeForReceiver(): Boolean {
            val prefs = AppPrefs.getSharedInstance()
            if (!prefs.getEnableNightLowPowerMode2()) return false
            
            val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            val startHour = prefs.getNightModeStartHour2()
            val endHour = prefs.getNightModeEndHour2()
            
            // Same half-open rule as isNightMode. The two must agree for the receiver and the
            // service to compute the same interval.
            return if (startHour <= endHour) {
                currentHour >= startHour && currentHour < endHour
            } else {
                currentHour >= startHour || currentHour < endHour
            }
        }
        
        /**
         * 由 Receiver 向服务发送保活间隔同步指令
         */
        private fun syncKeepAliveIntervalFromReceiver(context: Context) {
            try {
                // Arrives as a separate start command. The service handles it with syncKeepAlive,
                // or after initialization if the service was just started.
                val serviceIntent = Intent(context, LocationService::class.java).apply {
                    action = "SYNC_KEEP_ALIVE_INTERVAL"
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent)
                } else {
                    context.startService(serviceIntent)
                }
            } catch (e: Exception) {
                LocalLogManager.getInstance(context).writeLogAsync("KB: sync-ERR ${e.message}")
            }
        }
    }
}
