/*
 * Moves the camera to the latest location while follow mode is active, and picks the camera
 * behavior from selectedFilter. It does nothing when there is no map instance, when the detail
 * panel or step data view is open, or when the mode is free mode. Filters 2 and 3 center the
 * camera at zoom 16 and can tilt and turn it to the device bearing. Any filter other than 0, 2 and
 * 3 centers the camera at zoom 15 and then turns it back to north. CoordinateConverter's pair is
 * read as (longitude, latitude).
 */
package com.belsaren.android.footprint.map.tencent

import android.location.Location
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * 跟随模式:镜头跟随当前位置
 */
internal suspend fun cameraFollowEffect(
    showDetailPanel: Boolean,
    showMapStepDataInfoView: Boolean,
    drawPointAnimationType: DrawPointAnimationType,
    selectedFilter: Int,
    currentLocation: Location?,
    tencentMap: MutableState<TencentMap?>,
    preserveZoomOnFollow: Boolean,
    isHeadUpMode: Boolean,
    currentDetailPanelLeftPadding: State<Int>
) {
    // With no map instance there is nothing to move, so the call returns with no side effects.
    val map = tencentMap.value ?: return
    if (showDetailPanel || showMapStepDataInfoView) return
    
    // 仅在跟随模式下生效
    if (drawPointAnimationType == DrawPointAnimationType.FREE_MODE) return

    when (selectedFilter) {
        0 -> {
            // 不移动地图
        }
        2, 3 -> {
            // 跟随刷新地图,可选车头朝上
            if (drawPointAnimationType == DrawPointAnimationType.FOLLOW_MODE) {
                // Only FOLLOW_MODE gets past this check, so modes other than FREE_MODE and
                // FOLLOW_MODE (such as SCALE_MODE) reach this branch but leave the camera alone.
                currentLocation?.let { loc ->
                    val coord = CoordinateConverter.convert(loc.longitude, loc.latitude)
                    // With preserveZoomOnFollow set, the user's current zoom is kept. Otherwise
                    // the camera snaps to zoom 16, so a map at zoom 12 becomes 16 on the next
                    // location update.
                    val currentZoom =
                        if (preserveZoomOnFollow) map.cameraPosition.zoom else 16f
                    if (isHeadUpMode) {
                        val mapLoc = LatLng(coord.second, coord.first)
                        // In head-up view, the target, zoom, location bearing and a 60-degree tilt
                        // are set in one CameraPosition so they animate together over 300 ms.
                        val headingCamera = CameraPosition.builder()
                            .target(mapLoc)
                            .zoom(currentZoom)
                            .bearing(loc.bearing)
                            .tilt(60f)
                            .build()
                        map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(headingCamera),
                            300L,
                            null
                        )
                    } else {
                        // Only this path passes the detail panel's left padding to animateTo,
                        // because the head-up path ignores it. Bearing and tilt are left unchanged
                        // here.
                        animateTo(
                            map = map,
                            lat = coord.second,
                            lng = coord.first,
                            zoom = currentZoom,
                            duration = 300L,
                            left = currentDetailPanelLeftPadding.value,
                            bottom = 0
                        )
                    }
                }
            }
        }
        else -> {
            // 跟随刷新地图,并复位旋转角
            if (drawPointAnimationType == DrawPointAnimationType.FOLLOW_MODE) {
                currentLocation?.let { loc ->
                    val coord = CoordinateConverter.convert(loc.longitude, loc.latitude)
                    // The default zoom here is 15 rather than 16. This branch covers filter 1 and
                    // every value other than 0, 2 and 3.
                    val currentZoom =
                        if (preserveZoomOnFollow) map.cameraPosition.zoom else 15f
                    animateTo(
                        map = map,
                        lat = coord.second,
                        lng = coord.first,
                        zoom = currentZoom,
                        duration = 300L,
                        left = currentDetailPanelLeftPadding.value,
                        bottom = 0
                    )
                    // Rotation is reset in a second animation after animateTo is called. It keeps
                    // the tilt the camera has at that moment, so a tilt left over from head-up
                    // mode stays while the bearing returns to 0.
                    val resetBearingTilt = CameraUpdateFactory.rotateTo(0f, map.cameraPosition.tilt)
                    map.animateCamera(resetBearingTilt, 300L, null)
                }
            }
        }
    }
}
