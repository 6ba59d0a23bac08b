/*
 * Sets up the process at startup: it installs a crash handler and stops early in the
 * crash-reporting process. Otherwise it initializes preferences, the database and the user
 * singletons, registers activity callbacks once, and schedules the enabled backup workers on a
 * background coroutine. Third-party SDK setup lives in initServices, which onCreate calls only
 * once the guide page has been shown. Tencent map privacy consent is applied only when the stored
 * privacy flag is set. Preferences are initialized before any code here reads them through
 * PrefsStore.getSharedInstance.
 */
package com.belsaren.android.footprint

import android.app.Application
import android.content.Context
import androidx.lifecycle.ProcessLifecycleOwner
import app.browser.LocaleWrapper
import app.browser.MembershipChecker
import app.prefs.PrefsStore
import theme.MapDisplayTypeState
import com.belsaren.android.footprint.Manager.GlobalDropdownAlert
import com.belsaren.android.footprint.Manager.GlobalVersionUpdateDialogCallbacks
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.Manager.WechatLoginManager
import com.belsaren.android.footprint.api.ApiService
import com.belsaren.android.footprint.crash.CrashHandler
import com.belsaren.android.footprint.keepalive.KeepAliveManager
import com.belsaren.android.footprint.keepalive.SystemBroadcastReceiver
import com.belsaren.android.footprint.worker.BaiduAutoBackupWorker
import com.belsaren.android.footprint.worker.LocalAutoBackupWorker
import com.belsaren.android.footprint.worker.MembershipCheckWorker
import com.belsaren.android.footprint.worker.WebDavAutoBackupWorker
import com.mapbox.common.MapboxOptions
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.FileReader

class MyApplication : Application() {
    /**
     * Guards initServices, so a second call, for example after onCreate already ran it, returns at
     * once.
     */
    private var initialized = false

    companion object {
        @Volatile
        private var instance: MyApplication? = null

        /**
         * Never creates the instance; it throws until onCreate assigns it. That never happens in
         * the ":crash" process, because onCreate returns before that point.
         */
        fun getInstance(): MyApplication {
            return instance ?: synchronized(this) {
                instance ?: throw IllegalStateException("MyApplication not initialized")
            }
        }
    }

    // 延迟初始化第三方服务（在用户同意隐私政策后调用）
    fun initServices() {
        if (initialized) return
        initialized = true

        // 微信SDK初始化
        try {
            WechatLoginManager.getInstance(this)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 微信SDK初始化失败 - ${e.message}")
        }

        // Mapbox token 初始化（读取 R.string.mapbox_access_token）
        try {
            MapboxOptions.accessToken = getString(R.string.mapbox_access_token)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("MyApplication: Mapbox初始化失败 - ${e.message}")
        }

        // 会员状态定期检查
        try {
            MembershipCheckWorker.schedule(this)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 会员状态定期检查启动失败 - ${e.message}")
        }

        // 保活机制 + 系统广播监听
        try {
            val keepAliveManager = KeepAliveManager.getInstance(this)
            if (!keepAliveManager.initializeKeepAlive()) {
                LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 保活机制初始化失败")
            }

            // 初始化系统广播监听
            SystemBroadcastReceiver.initializeBroadcastListeners(this)
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 保活机制初始化异常 - ${e.message}")
        }

        // 注册应用生命周期观察者
        ProcessLifecycleOwner.get().lifecycle.addObserver(AppLifecycleObserver(this))
    }

    // 注入用户选择的语言
    override fun attachBaseContext(base: Context) {
        // Wrapping here, before any resources are read, makes the application context carry the
        // chosen locale.
        super.attachBaseContext(LocaleWrapper.wrap(base))
    }

    override fun onCreate() {
        super.onCreate()

        // 设置全局崩溃捕获器
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler(this))

        // 获取当前进程名，崩溃进程只初始化偏好设置
        val currentProcess = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            try {
                // Only logs the PID; the process name comes from the next block.
                val myPid = android.os.Process.myPid()
                android.util.Log.d("MyApplication", "Current PID: $myPid")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                // /proc/self/cmdline holds NUL-separated arguments, and trimming every character
                // up to a space removes the trailing NULs, so "pkg:crash\0" becomes "pkg:crash".
                // Any read error yields null, which is treated as a normal process.
                BufferedReader(FileReader("/proc/self/cmdline")).use { reader ->
                    reader.readLine()?.trim { it <= ' ' }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                null
            }
        }
        // The crash-reporting process gets preferences only and skips the database, workers,
        // callbacks and SDKs.
        if (currentProcess != null && currentProcess.contains(":crash")) {
            PrefsStore.init(this)
            return
        }
        val versionCode = try {
            val pm = packageManager
            val info = pm.getPackageInfo(packageName, 0)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // toInt keeps only the low 32 bits of the long version code.
                info.longVersionCode.toInt()
            } else {
                @Suppress("DEPRECATION")
                info.versionCode
            }
        } catch (e: Exception) {
            android.util.Log.e("VersionManager", "获取版本号失败", e)
            // 1 is used when the package info can't be read; the value is only logged.
            1
        }

        LocalLogManager.getInstance(this).writeLogAsync("\n**" )
        LocalLogManager.getInstance(this).writeLogAsync("Application: 应用启动 onCreate (PID: ${android.os.Process.myPid()}, versionCode:$versionCode)")
        instance = this
        // Must run before the getSharedInstance calls that follow, starting with the display type
        // read two lines below.
        PrefsStore.init(this)
        // 检查会员状态是否过期
        MembershipChecker.resetExpiredMembership(this)
        // 初始化显示模式缓存
        MapDisplayTypeState.init(PrefsStore.getSharedInstance().getMapDisplayType2())
        // A failure in the Tencent map consent setup is logged, and startup goes on to the
        // database and user setup.
        try {
            val prefs = PrefsStore.getSharedInstance()
            if (prefs.privacyPolicyAccepted) {
                TencentMapInitializer.setAgreePrivacy(this, true)
                TencentMapInitializer.start(this)
                // 初始化腾讯定位SDK隐私合规
                setTencentLocationPrivacyAgreed()
            }
        } catch (e: Exception) {
            LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 腾讯地图隐私合规初始化失败 - ${e.message}")
        }
        RealmModelManager.getInstance(this)//初始化Realm数据库
        UserManager.getInstance(this)//获取当前用户信息
        ApiService.appContext = applicationContext  // 初始化 API 的应用上下文


        //初始化
        //1.AppStateManager
        if (!SyncState.isEnabled){
            // This static flag keeps the lifecycle callbacks registered at most once per process.
            SyncState.isEnabled = true
            registerActivityLifecycleCallbacks(ActivityListCallbacks())

            //2.全局下拉提示
            GlobalDropdownAlert.init(this)

            //3. 版本更新显示
            registerActivityLifecycleCallbacks(GlobalVersionUpdateDialogCallbacks())
        }

        //4.WebDAV智能备份 + 本地自动备份 + 百度网盘自动备份 - 应用启动时初始化
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.Default).launch {
            try {
                val prefs = PrefsStore.getSharedInstance()

                // WebDAV 自动备份
                if (prefs.webdavAutoBackup || prefs.customWebdavAutoBackup) {
                    WebDavAutoBackupWorker.scheduleAutoBackup(this@MyApplication)
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: WebDAV智能备份已启动")
                } else {
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: WebDAV自动备份未配置或已禁用")
                }
            } catch (e: Exception) {
                LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: WebDAV自动备份启动失败 - ${e.message}")
            }

            try {
                val prefs = PrefsStore.getSharedInstance()
                if (prefs.localAutoBackup) {
                    LocalAutoBackupWorker.schedule(this@MyApplication)
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 本地自动备份已启动")
                } else {
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 本地自动备份未启用")
                }
            } catch (e: Exception) {
                LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 本地自动备份启动失败 - ${e.message}")
            }

            try {
                val prefs = PrefsStore.getSharedInstance()
                if (prefs.baiduAutoBackup) {
                    BaiduAutoBackupWorker.scheduleAutoBackup(this@MyApplication)
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 百度网盘自动备份已启动")
                } else {
                    LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 百度网盘自动备份未启用")
                }
            } catch (e: Exception) {
                LocalLogManager.getInstance(this@MyApplication).writeLogAsync("MyApplication: 百度网盘自动备份启动失败 - ${e.message}")
            }

            //5.日志清理初始化
            LocalLogManager.getInstance(this@MyApplication).cleanOldLogs()
        }

        //6. 隐私政策同意后才初始化第三方SDK
        val prefs = PrefsStore.getSharedInstance()
        // Third-party SDKs start here only once the guide page flag is set; otherwise initServices
        // is left for a later caller.
        if (prefs.guidPageShown) {
            initServices()
        }
    }

    /**
     * 腾讯定位SDK隐私合规：新版SDK须先调用 setUserAgreePrivacy(true)；所用的 7.2.8 版没有这个开关，
     * 此时无需同意即可定位，所以按名称查找，找不到就跳过。
     */
    fun setTencentLocationPrivacyAgreed() {
        // Looked up by reflection and invoked with a null receiver, as a static method. Only a
        // missing method is caught, so other reflection errors reach the caller, which in onCreate
        // is the surrounding try.
        try {
            TencentLocationManager::class.java
                .getMethod("setUserAgreePrivacy", Boolean::class.javaPrimitiveType)
                .invoke(null, true)
        } catch (e: NoSuchMethodException) {
            android.util.Log.d("MyApplication", "TencentLocationManager has no privacy switch")
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Android calls onTerminate only in emulated process environments, so this entry is
        // normally not written.
        LocalLogManager.getInstance(this).writeLogAsync("MyApplication: 应用终止")
    }
}
