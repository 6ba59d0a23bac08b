/*
 * Animates the camera back to zero rotation and tilt over 300 ms when the trigger is positive. A
 * null map or a non-positive trigger does nothing.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap

/**
 * 同步北朝向。仅在显式触发时执行方向动画，方位角和俯仰角归零。
 */
suspend fun resetCameraRotation(resetCameraTrigger: Int, tencentMap: MutableState<TencentMap?>) {
    val map = tencentMap.value ?: return
    if (resetCameraTrigger > 0) {
        map.animateCamera(CameraUpdateFactory.rotateTo(0f, 0f), 300, null)
    }
}
