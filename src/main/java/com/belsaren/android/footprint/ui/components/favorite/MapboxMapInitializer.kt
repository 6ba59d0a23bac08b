/*
 * Builds a configured Mapbox MapView as a Context-to-MapView function: it publishes the view's
 * MapboxMap into the shared state, centers the camera on the given coordinates at zoom 16, hides
 * the compass, scale bar, logo and attribution, then subscribes a camera listener carrying the
 * callback and zoom.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.content.Context
import androidx.compose.runtime.MutableState
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.attribution.attribution
import com.mapbox.maps.plugin.compass.compass
import com.mapbox.maps.plugin.logo.logo
import com.mapbox.maps.plugin.scalebar.scalebar

class MapboxMapInitializer(
    private val mapView: MapView,
    private val longitude: Double,
    private val latitude: Double,
    private val mapboxMapState: MutableState<MapboxMap?>,
    private val onCameraChanged: (latitude: Double, longitude: Double) -> Unit,
    private val zoom: Float
) : Function1<Context, MapView> {

    override fun invoke(ctx: Context): MapView {
        mapboxMapState.value = mapView.mapboxMap
        mapView.mapboxMap.setCamera(
            com.mapbox.maps.CameraOptions.Builder()
                .center(Point.fromLngLat(longitude, latitude))
                .zoom(16.0)
                .build()
        )

        // Disable UI elements
        mapView.compass.enabled = false
        mapView.scalebar.enabled = false
        mapView.logo.enabled = false
        mapView.attribution.enabled = false

        mapView.mapboxMap.subscribeCameraChanged(
            CameraChangeListener(mapView, onCameraChanged, zoom)
        )

        // The ctx argument is not used, and each call returns the same MapView while subscribing
        // one more camera listener.
        return mapView
    }
}
