/*
 * Acts as a view factory that configures a prebuilt Tencent TextureMapView and returns it. It sets
 * the map type, hides the zoom and scale controls, sends camera changes to onCameraChanged through
 * TencentCenterChangeListener, and centers the camera.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.content.Context
import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

class MapInitializer(
    val mapView: TextureMapView,
    val latitude: Double,
    val longitude: Double,
    val onCameraChanged: (latitude: Double, longitude: Double) -> Unit,
    val mapState: MutableState<TencentMap?>
) : Function1<Context, TextureMapView> {
    /**
     * The Context argument is ignored, and every call returns the same mapView instance.
     */
    override operator fun invoke(context: Context): TextureMapView {
        mapView.map.mapType = 1008
        mapView.map.uiSettings.setZoomControlsEnabled(false)
        mapView.map.uiSettings.setScaleViewEnabled(false)
        mapView.map.setOnCameraChangeListener(
            TencentCenterChangeListener(
                onCenterChanged = onCameraChanged
            )
        )

        // Moves the camera in one step to the given coordinates at zoom 16, before the map is
        // published to mapState.
        mapView.map.moveCamera(
            CameraUpdateFactory.newLatLngZoom(
                LatLng(latitude, longitude),
                16f
            )
        )

        mapState.value = mapView.map
        return mapView
    }
}
