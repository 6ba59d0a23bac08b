package app.prefs

import android.content.Context
import delegate.PreferenceDelegate
import java.util.Locale
import java.util.UUID

/**
 * Each property is backed by a PreferenceDelegate with a key and a default. The default's type
 * fixes the property's type, and the key is the name the value is stored under, so renaming a key
 * leaves old stored values behind. Properties declared val can only be read through this class;
 * only var properties can be written here.
 */
class PrefsStore(context: Context) {
    val hasAcceptedPrivacyPolicy by PreferenceDelegate(context, "hasAcceptedPrivacyPolicy", false)
    /**
     * The key differs from the property name. Change neither without care, since the key is what
     * locates the stored value.
     */
    val hasShowGuidPage by PreferenceDelegate(context, "hasShowGuid", false)

    /**
     * 运行模式。
     */
    var runningModel by PreferenceDelegate(context, "runningModel", 0)
    val useGoogleLocationService by PreferenceDelegate(context, "useGoogleLocationService", false)
    /**
     * Latitude and longitude default to Double values, while altitude below defaults to a Float,
     * so the two kinds of property have different types.
     */
    val lastLocationlatitude by PreferenceDelegate(context, "lastLocationlatitude", 39.9163247)
    val lastLocationlongitude by PreferenceDelegate(context, "lastLocationlongitude", 116.3905797)
    val lastLocationAltitude by PreferenceDelegate(context, "lastLocationAltitude", 0.0f)

    val todayLocationCount by PreferenceDelegate(context, "todayLocationCount", 0)
    val lastLocationTime by PreferenceDelegate(context, "lastLocationTime", 0)

    val mapShowAdressName by PreferenceDelegate(context, "mapShowAdressName", true)
    val mapShowBuildings by PreferenceDelegate(context, "mapShowBuildings", false)
    val mapShowBaseMap by PreferenceDelegate(context, "mapShowBaseMap", true)
    val mapShowPhotoData by PreferenceDelegate(context, "mapShowPhotoData", false)
    var mapDisplayType by PreferenceDelegate(context, "mapDisplayType", 0)
    val mapDrawLineWidth by PreferenceDelegate(context, "mapDrawLineWidth", 2)
    /**
     * The colour is kept as hex text, not an Int, so readers must parse the string. The same
     * applies to mapPhotoColor and runningTrackColor.
     */
    val mapDrawLineColor by PreferenceDelegate(context, "mapDrawLineColor", "0xFFFF0000")
    val mapPhotoColor by PreferenceDelegate(context, "mapPhotoColor", "0xFFCBCB2D")
    val mapShowShadow by PreferenceDelegate(context, "mapShowShadow", false)
    val mapCurrentStateInfoCardPageIndex by PreferenceDelegate(context, "map_current_state_info_card_page_index", 0)
    val mapDrawLineAlpha by PreferenceDelegate(context, "mapDrawLineAlpha", 0.8)
    val mapDrawSpotAlpha by PreferenceDelegate(context, "mapDrawSpotAlpha", 0.8)
    val mapDrawLineDistanceFilter by PreferenceDelegate(context, "mapDrawLineDistanceFilter", 5000)

    val dataCacheTotalTrackPoints by PreferenceDelegate(context, "dataCacheTotalTrackPoints", 0L)
    val dataCacheTotalDistance by PreferenceDelegate(context, "dataCacheTotalDistance", 0.0)
    val dataCacheTotalDays by PreferenceDelegate(context, "dataCacheTotalDays", 0L)
    var lastCityDataParsedTime by PreferenceDelegate(context, "lastCityDataParsedTime", 0L)

    val lastDailySummaryNotificationTime by PreferenceDelegate(context, "lastDailySummaryNotificationTime", 0L)
    val enableDailySummaryNotification by PreferenceDelegate(context, "enable_daily_summary_notification", true)
    val enableSurvivalReminderNotification by PreferenceDelegate(context, "enable_survival_reminder_notification", false)

    var userVipOutTradeNo by PreferenceDelegate(context, "user_vip_outTradeNo", "")

    val ignoredVersionCode by PreferenceDelegate(context, "ignored_version_code", 0)
    val lastAboutVersionCheckTime by PreferenceDelegate(context, "last_about_version_check_time", 0L)
    val cachedLatestVersionCode by PreferenceDelegate(context, "cached_latest_version_code", 0)
    val cachedDownloadUrl by PreferenceDelegate(context, "cached_download_url", "")

    val webdavServerUrl by PreferenceDelegate(context, "webdav_server_url", "https://dav.jianguoyun.com/dav/")
    val webdavUsername by PreferenceDelegate(context, "webdav_username", "")
    val webdavPassword by PreferenceDelegate(context, "webdav_password", "")
    val webdavAutoBackup by PreferenceDelegate(context, "webdav_auto_backup", false)
    val webdavLastBackupTime by PreferenceDelegate(context, "webdav_last_backup_time", 0L)
    private val webdavLastFullBackupTime by PreferenceDelegate(context, "webdav_last_full_backup_time", 0L)
    val webdavBackedUpYears by PreferenceDelegate(context, "webdav_backed_up_years", "")
    val customWebdavServerUrl by PreferenceDelegate(context, "custom_webdav_server_url", "")
    val customWebdavUsername by PreferenceDelegate(context, "custom_webdav_username", "")
    val customWebdavPassword by PreferenceDelegate(context, "custom_webdav_password", "")
    val customWebdavAutoBackup by PreferenceDelegate(context, "custom_webdav_auto_backup", false)
    val customWebdavLastBackupTime by PreferenceDelegate(context, "custom_webdav_last_backup_time", 0L)
    private val customWebdavLastFullBackupTime by PreferenceDelegate(context, "custom_webdav_last_full_backup_time", 0L)
    private val customWebdavBackedUpYears by PreferenceDelegate(context, "custom_webdav_backed_up_years", "")
    val localBackupUri by PreferenceDelegate(context, "local_backup_uri", "")
    val localLastBackupTime by PreferenceDelegate(context, "local_last_backup_time", 0L)
    val localAutoBackup by PreferenceDelegate(context, "local_auto_backup", false)
    var baiduSessionKey by PreferenceDelegate(context, "baidu_session_key", "")
    var baiduAccessToken by PreferenceDelegate(context, "baidu_access_token", "")
    var baiduAccessTokenExpiry by PreferenceDelegate(context, "baidu_access_token_expiry", 0L)
    val baiduBaiduName by PreferenceDelegate(context, "baidu_baidu_name", "")
    val baiduNetdiskName by PreferenceDelegate(context, "baidu_netdisk_name", "")
    val baiduAutoBackup by PreferenceDelegate(context, "baidu_auto_backup", false)
    val baiduLastBackupTime by PreferenceDelegate(context, "baidu_last_backup_time", 0L)
    private val baiduLastFullBackupTime by PreferenceDelegate(context, "baidu_last_full_backup_time", 0L)
    private val baiduBackedUpYears by PreferenceDelegate(context, "baidu_backed_up_years", "")
    val baiduMigrationChecked by PreferenceDelegate(context, "baidu_migration_checked", false)

    val enableNightLowPowerMode by PreferenceDelegate(context, "enable_night_low_power_mode", true)
    val nightModeStartHour by PreferenceDelegate(context, "night_mode_start_hour", 0)
    val nightModeEndHour by PreferenceDelegate(context, "night_mode_end_hour", 6)
    val enableWifiAutoGpsControl by PreferenceDelegate(context, "enable_wifi_auto_gps_control", false)
    val wifiAutoGpsSsidList by PreferenceDelegate(context, "wifi_auto_gps_ssid_list", "")

    /**
     * This default is evaluated once, when the store is built. It is true when the device locale's
     * country is anything other than "CN", and it only applies while the key has never been set.
     */
    val mapUseInternationalMap by PreferenceDelegate(context, "map_use_international_map", Locale.getDefault().country != "CN")
    val hasAutoSwitchedToInternationalMap by PreferenceDelegate(context, "has_auto_switched_to_international_map", false)
    val mapboxAccessToken by PreferenceDelegate(context, "mapbox_access_token", "")
    var mapboxProjectionType by PreferenceDelegate(context, "mapbox_projection_type", "globe")

    val enableFloatingMonitor by PreferenceDelegate(context, "enable_floating_monitor", false)
    val floatingMonitorShowPointCount by PreferenceDelegate(context, "floating_monitor_show_point_count", true)
    val floatingMonitorShowDistance by PreferenceDelegate(context, "floating_monitor_show_distance", true)
    val floatingMonitorShowAltitude by PreferenceDelegate(context, "floating_monitor_show_altitude", true)

    val enableStatusBarMonitor by PreferenceDelegate(context, "enable_status_bar_monitor", false)
    val statusBarMonitorOffsetX by PreferenceDelegate(context, "status_bar_monitor_offset_x", 0)
    /**
     * The key carries a "_fix" suffix that the property name lacks. Readers of this setting rely
     * on this exact key.
     */
    val statusBarMonitorOffsetY by PreferenceDelegate(context, "status_bar_monitor_offset_y_fix", 30)
    val statusBarMonitorFontSize by PreferenceDelegate(context, "status_bar_monitor_font_size", 6)
    val statusBarMonitorTextColor by PreferenceDelegate(context, "status_bar_monitor_text_color", 0)
    val statusBarMonitorShowPointCount by PreferenceDelegate(context, "status_bar_monitor_show_point_count", true)
    val statusBarMonitorShowDistance by PreferenceDelegate(context, "status_bar_monitor_show_distance", true)
    val statusBarMonitorShowAltitude by PreferenceDelegate(context, "status_bar_monitor_show_altitude", true)
    val statusBarMonitorFontWeight by PreferenceDelegate(context, "status_bar_monitor_font_weight", 700)

    var showLineOrPoints by PreferenceDelegate(context, "show_line_or_points", true)

    val lastShownNewFeatureVersion by PreferenceDelegate(context, "last_shown_new_feature_version", "")

    var languageCode by PreferenceDelegate(context, "language_code", "")

    val bleEnabled by PreferenceDelegate(context, "ble_enabled", false)
    var bleRole by PreferenceDelegate(context, "ble_role", "")
    /**
     * This is the raw stored ID. It is private, so callers go through bleDeviceId, which never
     * returns an empty string.
     */
    private var _bleDeviceIdDelegate by PreferenceDelegate(context, "ble_device_id", "")

    /** 设备 ID，为空时生成随机 UUID 并保存。 */
    val bleDeviceId: String
        get() {
            // An empty string marks "not yet assigned". The first read generates a random UUID and
            // writes it back, so later reads return the same ID.
            var id = _bleDeviceIdDelegate
            if (id.isEmpty()) {
                id = UUID.randomUUID().toString()
                _bleDeviceIdDelegate = id
            }
            return id
        }
    /**
     * The explicit type argument makes the property a List<String>; otherwise the ArrayList
     * default would fix its type as ArrayList.
     */
    val pairedBleDevices: List<String> by PreferenceDelegate<List<String>>(context, "paired_ble_devices", ArrayList())
    var bleSyncMode by PreferenceDelegate(context, "ble_sync_mode", "after_connected")

    val runningTrackColor by PreferenceDelegate(context, "running_track_color", "0xFF24C689")
    val runningAutoExit by PreferenceDelegate(context, "running_auto_exit", true)
    val runningKeepScreenOn by PreferenceDelegate(context, "running_keep_screen_on", true)
    val runningAutoShowFloatingWindow by PreferenceDelegate(context, "running_auto_show_floating_window", true)

    var currentRunningSessionId by PreferenceDelegate(context, "current_running_session_id", 0L)
    var runningStartTime by PreferenceDelegate(context, "running_start_time", 0L)

    companion object {
        @Volatile
        private var instance: PrefsStore? = null

        fun getInstance(context: Context): PrefsStore {
            // Double-checked locking. The @Volatile field lets the first check skip the lock once
            // an instance is published, and the second check inside synchronized stops two threads
            // from each building a store.
            return instance ?: synchronized(this) {
                // Only the application context is kept, so the process-wide singleton does not
                // hold on to whichever Activity or Service first called this.
                instance ?: PrefsStore(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }
}
