/*
 * Checks location permissions for an activity and, once foreground access is held, asks for
 * background access after an explanatory dialog. Results reach the caller only through
 * onPermissionResult, so it must be set before requestBackgroundLocation runs; otherwise the
 * immediate true result is dropped.
 */
package com.belsaren.android.footprint.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * 引导页的定位权限管理：前台定位由引导页以请求码 1001 申请，结果在 GuideActivity 里转到
 * [requestBackgroundLocation]，后台定位以请求码 1002 申请；结果经 [onPermissionResult] 回传。
 */
class PermissionManager(val activity: Activity) {

    /** 权限申请结果回调，true 表示前台与后台定位都已获准。 */
    var onPermissionResult: ((Boolean) -> Unit)? = null

    private fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * Either fine or coarse location counts as foreground access.
     */
    private fun hasForegroundLocation(): Boolean =
        isGranted(Manifest.permission.ACCESS_FINE_LOCATION) ||
                isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)

    /**
     * Below Android 10 there is no separate background permission, so it counts as granted.
     */
    private fun hasBackgroundLocation(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
                isGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** 前台（精确或粗略）与后台定位是否都已获准。 */
    fun hasLocationPermissions(): Boolean = hasForegroundLocation() && hasBackgroundLocation()

    /**
     * 前台定位获准后申请后台定位：已获准（或系统低于 Android 10）时直接回调 true，
     * 否则先说明用途，用户确认后以请求码 1002 申请，取消则回调 false。
     */
    fun requestBackgroundLocation() {
        if (hasBackgroundLocation()) {
            onPermissionResult?.invoke(true)
            return
        }
        // setCancelable(false) forces a choice through one of the two buttons; each button's
        // listener gets this manager plus an index, 0 for the positive button and 1 for the
        // negative one.
        AlertDialog.Builder(activity)
            .setTitle("需要后台定位权限")
            .setMessage("为了在应用退到后台时继续记录轨迹，请在接下来的权限设置中选择“始终允许”。")
            .setPositiveButton("去开启", PermissionDialogClickListener(this, 0))
            .setNegativeButton("暂不开启", PermissionDialogClickListener(this, 1))
            .setCancelable(false)
            .show()
    }
}
