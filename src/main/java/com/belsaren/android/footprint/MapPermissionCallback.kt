/*
 * Handles BaseMapActivity permission results by mode. Mode 0 expects a permission-to-granted map
 * and calls requestLocationPermissions when fine or coarse location was granted. Any other mode
 * expects a single Boolean and starts the location service when it is true.
 */
package com.belsaren.android.footprint

import androidx.activity.result.ActivityResultCallback

/**
 * BaseMapActivity 的 activity-result 回调：
 *   mode 0：定位权限请求结果，精确或粗略定位任一获准即继续
 *   mode 1：单项权限请求结果，获准后启动定位服务
 */
class MapPermissionCallback(
    private val activity: BaseMapActivity,
    private val mode: Int,
) : ActivityResultCallback<Any?> {

    override fun onActivityResult(input: Any?) {
        val activity = this.activity
        when (mode) {
                0 -> {
                    @Suppress("UNCHECKED_CAST")
                    val perms = input as Map<String, Boolean>
                    // A missing key counts as not granted, since only an explicit true passes.
                    if (perms["android.permission.ACCESS_FINE_LOCATION"] == true || perms["android.permission.ACCESS_COARSE_LOCATION"] == true) {
                        activity.requestLocationPermissions()
                    }
                }
                else -> {
                    if (input as Boolean) {
                        activity.startLocationService()
                    }
                }
            }
    }
}
