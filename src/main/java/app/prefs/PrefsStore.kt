/*
 * Gathers the app's settings into one class whose properties are each read and written through
 * PreferenceDelegate under a fixed key string, with a default whose type sets the property's type
 * (0 gives Int, 0L Long, 0.8 Double, 0.0f Float, a quoted value String). The companion object
 * keeps one shared instance. Either init or getInstance must run before sharedInstance or
 * getSharedInstance is read, or that read throws. A few plain functions mirror properties, and
 * bleDeviceId creates and saves a random identifier the first time it finds the stored one empty.
 */
package app.prefs

import android.content.Context
import com.belsaren.android.footprint.ble.BlePairedDevice
import delegate.PreferenceDelegate
import java.util.Locale
import java.util.UUID

/**
 * Every delegate gets this context; instances made through the companion receive the application
 * context.
 */
class PrefsStore(context: Context) {
    /**
     * The key string, not the property name, picks the stored entry, and several keys differ from
     * their names (guidPageShown uses "hasShowGuid"). A property can be renamed freely, but
     * changing a key makes the delegate look under a new entry and fall back to the default.
     */
    var privacyPolicyAccepted by PreferenceDelegate(context, "hasAcceptedPrivacyPolicy", false)
    var guidPageShown by PreferenceDelegate(context, "hasShowGuid", false)

    /**
     * 运行模式。
     */
    var runningModel by PreferenceDelegate(context, "runningModel", 0)
    var useGoogleLocationService by PreferenceDelegate(context, "useGoogleLocationService", false)
    /**
     * These coordinates are only the defaults returned before any location has been saved. The
     * keys use lowercase "latitude" and "longitude" and must keep that exact case.
     */
    var lastLocationLatitude by PreferenceDelegate(context, "lastLocationlatitude", 39.9163247)
    var lastLocationLongitude by PreferenceDelegate(context, "lastLocationlongitude", 116.3905797)
    /**
     * The name ends in 2 while the key is "lastLocationAltitude", and the 0.0f default makes this
     * a Float rather than a Double.
     */
    var lastLocationAltitude2 by PreferenceDelegate(context, "lastLocationAltitude", 0.0f)

    var todayLocationCount by PreferenceDelegate(context, "todayLocationCount", 0)
    var lastLocationTime by PreferenceDelegate(context, "lastLocationTime", 0)

    /**
     * The key is spelled "mapShowAdressName" and must keep that spelling to reach values already
     * stored under it.
     */
    var mapShowAddressName by PreferenceDelegate(context, "mapShowAdressName", true)
    var mapShowBuildings by PreferenceDelegate(context, "mapShowBuildings", false)
    var mapShowBaseMap by PreferenceDelegate(context, "mapShowBaseMap", true)
    var mapShowPhotoData by PreferenceDelegate(context, "mapShowPhotoData", false)
    var mapDisplayType by PreferenceDelegate(context, "mapDisplayType", 0)
    var mapDrawLineWidth by PreferenceDelegate(context, "mapDrawLineWidth", 2)
    /**
     * Colors are kept as hex text with a 0x prefix, so the property is a String and any caller
     * wanting a color int has to parse it.
     */
    var mapDrawLineColor by PreferenceDelegate(context, "mapDrawLineColor", "0xFFFF0000")
    var mapPhotoColor by PreferenceDelegate(context, "mapPhotoColor", "0xFFCBCB2D")
    var mapShowShadow by PreferenceDelegate(context, "mapShowShadow", false)
    var mapCurrentStateInfoCardPageIndex by PreferenceDelegate(context, "map_current_state_info_card_page_index", 0)
    // 3D 分享卡片是否显示停留地点名称
    var isMapStateEnabled by PreferenceDelegate(context, "is_map_state_enabled", true)
    var isExpandMapCurrentStateInfoCard by PreferenceDelegate(context, "is_expand_map_current_state_info_card", false)
    /**
     * The 0.8 literal makes both alpha properties Double, not Float.
     */
    var mapDrawLineAlpha by PreferenceDelegate(context, "mapDrawLineAlpha", 0.8)
    var mapDrawSpotAlpha by PreferenceDelegate(context, "mapDrawSpotAlpha", 0.8)
    var mapDrawLineDistanceFilter by PreferenceDelegate(context, "mapDrawLineDistanceFilter", 5000)

    /**
     * The 0L defaults make these totals Long, so point and day counts are not limited to the Int
     * range.
     */
    var dataCacheTotalTrackPoints by PreferenceDelegate(context, "dataCacheTotalTrackPoints", 0L)
    var dataCacheTotalDistance by PreferenceDelegate(context, "dataCacheTotalDistance", 0.0)
    var dataCacheTotalDays by PreferenceDelegate(context, "dataCacheTotalDays", 0L)
    var lastCityDataParsedTime by PreferenceDelegate(context, "lastCityDataParsedTime", 0L)

    var lastDailySummaryNotificationTime by PreferenceDelegate(context, "lastDailySummaryNotificationTime", 0L)
    var enableDailySummaryNotification by PreferenceDelegate(context, "enable_daily_summary_notification", true)
    var enableSurvivalReminderNotification by PreferenceDelegate(context, "enable_survival_reminder_notification", false)

    var userVipOutTradeNo by PreferenceDelegate(context, "user_vip_outTradeNo", "")

    var ignoredVersionCode by PreferenceDelegate(context, "ignored_version_code", 0)
    var lastAboutVersionCheckTime by PreferenceDelegate(context, "last_about_version_check_time", 0L)
    var cachedLatestVersionCode by PreferenceDelegate(context, "cached_latest_version_code", 0)
    var cachedDownloadUrl by PreferenceDelegate(context, "cached_download_url", "")

    /**
     * Only the server address has a non-empty default; username and password start as empty
     * strings.
     */
    var webdavServerUrl by PreferenceDelegate(context, "webdav_server_url", "https://dav.jianguoyun.com/dav/")
    var webdavUsername by PreferenceDelegate(context, "webdav_username", "")
    var webdavPassword by PreferenceDelegate(context, "webdav_password", "")
    var webdavAutoBackup by PreferenceDelegate(context, "webdav_auto_backup", false)
    var webdavLastBackupTime by PreferenceDelegate(context, "webdav_last_backup_time", 0L)
    private var webdavLastFullBackupTime by PreferenceDelegate(context, "webdav_last_full_backup_time", 0L)
    /**
     * Backed-up years are held as a single String that starts empty.
     */
    var webdavBackedUpYears by PreferenceDelegate(context, "webdav_backed_up_years", "")
    var customWebdavServerUrl by PreferenceDelegate(context, "custom_webdav_server_url", "")
    var customWebdavUsername by PreferenceDelegate(context, "custom_webdav_username", "")
    var customWebdavPassword by PreferenceDelegate(context, "custom_webdav_password", "")
    var customWebdavAutoBackup by PreferenceDelegate(context, "custom_webdav_auto_backup", false)
    var customWebdavLastBackupTime by PreferenceDelegate(context, "custom_webdav_last_backup_time", 0L)
    private var customWebdavLastFullBackupTime by PreferenceDelegate(context, "custom_webdav_last_full_backup_time", 0L)
    private var customWebdavBackedUpYears by PreferenceDelegate(context, "custom_webdav_backed_up_years", "")
    var localBackupUri by PreferenceDelegate(context, "local_backup_uri", "")
    var localLastBackupTime by PreferenceDelegate(context, "local_last_backup_time", 0L)
    var localAutoBackup by PreferenceDelegate(context, "local_auto_backup", false)
    var baiduSessionKey by PreferenceDelegate(context, "baidu_session_key", "")
    var baiduAccessToken by PreferenceDelegate(context, "baidu_access_token", "")
    var baiduAccessTokenExpiry by PreferenceDelegate(context, "baidu_access_token_expiry", 0L)
    var baiduBaiduName by PreferenceDelegate(context, "baidu_baidu_name", "")
    var baiduNetdiskName by PreferenceDelegate(context, "baidu_netdisk_name", "")
    var baiduAutoBackup by PreferenceDelegate(context, "baidu_auto_backup", false)
    var baiduLastBackupTime by PreferenceDelegate(context, "baidu_last_backup_time", 0L)
    private var baiduLastFullBackupTime by PreferenceDelegate(context, "baidu_last_full_backup_time", 0L)
    private var baiduBackedUpYears by PreferenceDelegate(context, "baidu_backed_up_years", "")
    var baiduMigrationChecked by PreferenceDelegate(context, "baidu_migration_checked", false)

    var enableNightLowPowerMode by PreferenceDelegate(context, "enable_night_low_power_mode", true)
    /**
     * With the defaults the night window runs from hour 0 to hour 6; nothing here checks the range
     * or that start comes before end.
     */
    var nightModeStartHour by PreferenceDelegate(context, "night_mode_start_hour", 0)
    var nightModeEndHour by PreferenceDelegate(context, "night_mode_end_hour", 6)
    var enableWifiAutoGpsControl by PreferenceDelegate(context, "enable_wifi_auto_gps_control", false)
    /**
     * The SSID list is one String with an empty default, not a collection.
     */
    var wifiAutoGpsSsidList by PreferenceDelegate(context, "wifi_auto_gps_ssid_list", "")

    /**
     * The default is worked out once, when this object is built, from the device's default locale.
     * A locale with country CN gives false, and one with country US gives true.
     */
    var mapUseInternationalMap by PreferenceDelegate(context, "map_use_international_map", Locale.getDefault().country != "CN")
    var hasAutoSwitchedToInternationalMap by PreferenceDelegate(context, "has_auto_switched_to_international_map", false)
    var mapboxAccessToken by PreferenceDelegate(context, "mapbox_access_token", "")
    var mapboxProjectionType by PreferenceDelegate(context, "mapbox_projection_type", "globe")
    // 地理编码 / 地点搜索 Web 服务的地址 (无结尾斜杠)，运行与测试时指向本机
    var tencentWebServiceBaseUrl by PreferenceDelegate(context, "tencent_ws_base_url", "https://apis.map.qq.com")
    var nominatimBaseUrl by PreferenceDelegate(context, "nominatim_base_url", "https://nominatim.openstreetmap.org")

    var enableFloatingMonitor by PreferenceDelegate(context, "enable_floating_monitor", false)
    var floatingMonitorShowPointCount by PreferenceDelegate(context, "floating_monitor_show_point_count", true)
    var floatingMonitorShowDistance by PreferenceDelegate(context, "floating_monitor_show_distance", true)
    var floatingMonitorShowAltitude by PreferenceDelegate(context, "floating_monitor_show_altitude", true)

    var enableStatusBarMonitor by PreferenceDelegate(context, "enable_status_bar_monitor", false)
    var statusBarMonitorOffsetX by PreferenceDelegate(context, "status_bar_monitor_offset_x", 0)
    /**
     * The key carries a "_fix" suffix that the property name lacks; the default offset is 30.
     */
    var statusBarMonitorOffsetY by PreferenceDelegate(context, "status_bar_monitor_offset_y_fix", 30)
    var statusBarMonitorFontSize by PreferenceDelegate(context, "status_bar_monitor_font_size", 6)
    var statusBarMonitorTextColor by PreferenceDelegate(context, "status_bar_monitor_text_color", 0)
    var statusBarMonitorShowPointCount by PreferenceDelegate(context, "status_bar_monitor_show_point_count", true)
    var statusBarMonitorShowDistance by PreferenceDelegate(context, "status_bar_monitor_show_distance", true)
    var statusBarMonitorShowAltitude by PreferenceDelegate(context, "status_bar_monitor_show_altitude", true)
    var statusBarMonitorFontWeight by PreferenceDelegate(context, "status_bar_monitor_font_weight", 700)

    var showLineOrPoints by PreferenceDelegate(context, "show_line_or_points", true)

    var lastShownNewFeatureVersion by PreferenceDelegate(context, "last_shown_new_feature_version", "")

    var languageCode by PreferenceDelegate(context, "language_code", "")

    // 是否已引导过自启动设置
    var autoStartCheckShown by PreferenceDelegate(context, "auto_start_check_shown", false)

    var bleEnabled by PreferenceDelegate(context, "ble_enabled", false)
    var bleRole by PreferenceDelegate(context, "ble_role", "")
    /**
     * Private so that outside code reaches the stored id only through bleDeviceId, which fills it
     * in when empty.
     */
    private var _bleDeviceIdDelegate by PreferenceDelegate(context, "ble_device_id", "")

    /** 设备 ID，为空时生成随机 UUID 并保存。 */
    val bleDeviceId: String
        get() {
            // First read: the stored value is empty, so a new random UUID string is saved through
            // the delegate and returned. Later reads find it non-empty and return that same
            // string.
            var id = _bleDeviceIdDelegate
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString()
                _bleDeviceIdDelegate = id
            }
            return id
        }
    /**
     * The explicit type argument fixes the element type, which the empty ArrayList default
     * cannot tell.
     */
    var pairedBleDevices: ArrayList<BlePairedDevice> by PreferenceDelegate<ArrayList<BlePairedDevice>>(context, "paired_ble_devices", ArrayList())
    /**
     * The default mode is the string "after_connected".
     */
    var bleSyncMode by PreferenceDelegate(context, "ble_sync_mode", "after_connected")

    var runningTrackColor by PreferenceDelegate(context, "running_track_color", "0xFF24C689")
    var runningAutoExit by PreferenceDelegate(context, "running_auto_exit", true)
    var runningKeepScreenOn by PreferenceDelegate(context, "running_keep_screen_on", true)
    var runningAutoShowFloatingWindow by PreferenceDelegate(context, "running_auto_show_floating_window", true)

    /**
     * Session id and start time both default to 0L.
     */
    var currentRunningSessionId by PreferenceDelegate(context, "current_running_session_id", 0L)
    var runningStartTime by PreferenceDelegate(context, "running_start_time", 0L)

    // Function forms that many Kotlin callers use; each reads and writes the property above.
    fun getMapDisplayType2(): Int = mapDisplayType
    /**
     * themeMode returns the same stored value as getMapDisplayType2 and the mapDisplayType
     * property.
     */
    fun themeMode(): Int = mapDisplayType
    fun getEnableNightLowPowerMode2(): Boolean = enableNightLowPowerMode
    /**
     * These setters assign the delegated properties, so each call writes through
     * PreferenceDelegate just like a direct assignment.
     */
    fun setEnableNightLowPowerMode2(value: Boolean) { enableNightLowPowerMode = value }
    fun getNightModeStartHour2(): Int = nightModeStartHour
    fun setNightModeStartHour2(value: Int) { nightModeStartHour = value }
    fun getNightModeEndHour2(): Int = nightModeEndHour
    fun setNightModeEndHour2(value: Int) { nightModeEndHour = value }

    companion object {
        /**
         * Volatile makes an instance assigned inside the lock visible to the unlocked null checks
         * in init and getInstance.
         */
        @Volatile
        private var instance: PrefsStore? = null

        val sharedInstance: PrefsStore
            /**
             * The JvmName rename stops this getter from getting the JVM name getSharedInstance,
             * which would clash with the function declared just below.
             */
            @JvmName("sharedInstanceValue")
            get() = instance
                ?: throw IllegalStateException("AppPrefs not initialized")

        /**
         * Throws IllegalStateException the same way as sharedInstance when nothing has created the
         * instance yet.
         */
        fun getSharedInstance(): PrefsStore = sharedInstance

        // Double-checked lazy creation of the shared store
        fun init(context: Context) {
            if (instance == null) {
                synchronized(this) {
                    // The second null check runs under the companion's lock. A thread that waited
                    // on the lock while another created the store then skips creating a second
                    // one.
                    if (instance == null) {
                        instance = PrefsStore(context.applicationContext)
                    }
                }
            }
        }

        /**
         * Returns the existing instance without touching the context. Only when none exists does
         * it create one from the application context, under the same lock that init uses, so the
         * two calls cannot both create an instance.
         */
        fun getInstance(context: Context): PrefsStore {
            return instance ?: synchronized(this) {
                instance ?: PrefsStore(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
