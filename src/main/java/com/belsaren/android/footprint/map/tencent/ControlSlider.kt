/*
 * Builds and configures a Tencent TextureMapView when called with a Context. It creates and starts
 * the view, centres the camera on the last saved location, applies zoom, location and UI settings,
 * and wires the load, camera-change and gesture callbacks. The map is published through mapState
 * right after creation, but the view is published through viewState only once setup is done.
 * Observers of mapState can therefore see a map whose settings are still being applied. Each
 * camera change is routed to a CameraViewportListener built from onViewportChanged and the view.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.prefs.PrefsStore
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.LocationSource
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TencentMapOptions
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener
import geo.GeoBounds
import app.browser.CoordinateConverter
import kotlin.jvm.internal.Ref
import kotlin.math.abs

class ControlSlider(
    private val locationSource: LocationSource,
    private val mapState: MutableState<TencentMap?>,
    private val onMapLoaded: () -> Unit,
    private val onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit,
    /** Built for the new map (TencentMapGestureHandler), so it can hold that map. */
    private val gestureListener: (TencentMap) -> TencentMapGestureListener,
    private val viewState: MutableState<TextureMapView?>
) : Function1<Context, TextureMapView> {

    override fun invoke(ctx: Context): TextureMapView {

        val options = TencentMapOptions()
        options.setCustomAssetsPath("styleMapView/") // 自定义地图style
        val mapViewInstance = TextureMapView(ctx, options)
        mapViewInstance.onStart()
        val map = mapViewInstance.map
        mapState.value = map

        val lat = PrefsStore.sharedInstance.lastLocationLatitude
        val lng = PrefsStore.sharedInstance.lastLocationLongitude
        // A coordinate within 1e-6 of zero counts as unset, so both values must be non-zero to
        // move the camera. A stored (0, 0), or a latitude of 0.0000005, leaves the camera at its
        // default position.
        if (abs(lat) > 1e-6 && abs(lng) > 1e-6) {
            // The stored position is WGS84 and is converted to GCJ-02 before it is put on the map.
            // The converter takes and returns longitude first, hence the swapped order in the
            // LatLng below.
            val (gcjLng, gcjLat) = CoordinateConverter.wgs84ToGcj02(lng, lat)
            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition.builder()
                        .target(LatLng(gcjLat, gcjLng))
                        .zoom(16f)
                        .build()
                )
            )
        }

        map.setLocationSource(locationSource)
        map.setMaxZoomLevel(17)

        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(1)
        map.setMyLocationStyle(myLocationStyle)

        val uiSettings = map.uiSettings
        uiSettings.setZoomControlsEnabled(false)   // 是否显示默认缩放按钮
        uiSettings.setCompassEnabled(false)        // 是否显示默认指南针
        uiSettings.setScaleViewEnabled(false)      // 是否显示默认比例尺
        uiSettings.setMyLocationButtonEnabled(false) // 是否显示默认定位按钮
        uiSettings.setLogoSize(0)                    // 设置 Logo 的大小
        uiSettings.setLogoScale(0f)                    // 设置 Logo 的比例

        map.addOnMapLoadedCallback {
            onMapLoaded()
        }

        map.setOnCameraChangeListener(
            CameraViewportListener(map, onViewportChanged, mapViewInstance)
        )
        // The factory is called with this map, so each view created here gets its own listener
        // bound to its own map.
        map.addTencentMapGestureListener(gestureListener(map))
        viewState.value = mapViewInstance
        return mapViewInstance
    }
}
