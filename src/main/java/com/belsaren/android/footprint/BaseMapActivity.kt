/*
 * Base for map screens. On each creation it checks location permissions in order: foreground
 * access first, then an explained request for background access on Android 10 and above. Only when
 * both are held does it start LocationService as a foreground service. Results from the two
 * launchers go to MapPermissionCallback, with mode 0 for foreground and 1 for background.
 */
package com.belsaren.android.footprint

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.Manager.LocalLogManager
import com.belsaren.android.footprint.service.LocationService

/**
 * 地图页的基类：进入时检查定位权限（前台精确/粗略，随后后台），齐备后以前台服务启动
 * [LocationService] 开始记录。
 */
abstract class BaseMapActivity : BaseActivity() {

    /** 前台定位权限申请，结果交给 MapPermissionCallback 模式 0。 */
    private val locationPermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            MapPermissionCallback(this, 0).onActivityResult(result)
        }

    /** 后台定位权限申请（BackgroundLocationClickListener 发起），结果交给 MapPermissionCallback 模式 1。 */
    @JvmField
    val backgroundPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            MapPermissionCallback(this, 1).onActivityResult(granted)
        }

    /**
     * The launchers are field initializers, so they are registered before this runs, and
     * registration comes before the activity reaches STARTED as the result API requires.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestLocationPermissions()
    }

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * 缺前台定位时先申请；有前台定位而缺后台定位时说明用途并引导申请；都齐备则启动定位服务。
     */
    fun requestLocationPermissions() {
        // Either fine or coarse access counts as foreground access.
        val hasForeground = isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        if (!hasForeground) {
            locationPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
            // Returning here means the service is not started during this call.
            return
        }
        // Below Android 10, background access comes with foreground access, so this check is
        // skipped there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
            !isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        ) {
            // The dialog cannot be dismissed by tapping outside, and choosing not now closes it
            // without starting the service.
            AlertDialog.Builder(this)
                .setTitle("需要后台定位权限")
                .setMessage("为了在应用退到后台时继续记录轨迹，请在接下来的权限设置中选择“始终允许”。")
                .setPositiveButton("去开启", BackgroundLocationClickListener(this))
                .setNegativeButton("暂不开启", null)
                .setCancelable(false)
                .show()
            return
        }
        startLocationService()
    }

    /** 以前台服务启动定位服务。 */
    fun startLocationService() {
        try {
            val intent = Intent(this, LocationService::class.java).apply {
                action = "START_TRACKING"
            }
            // From Android 8 on, a service started this way must call startForeground soon after
            // starting, or the system stops it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent)
            } else {
                startService(intent)
            }
        } catch (e: Exception) {
            // A failure to start is only logged, and the caller is not told.
            LocalLogManager.getInstance(this).writeLogAsync("BaseMapActivity: 启动定位服务失败 - ${e.message}")
        }
    }
}
