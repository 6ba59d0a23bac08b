/*
 * Reacts to each Mapbox camera change by reading the map's current center, reporting it as
 * latitude then longitude, and then asking the map for its style with a StyleLoadedListener built
 * from that center and the search radius.
 */
package com.belsaren.android.footprint.ui.components.favorite

import com.mapbox.geojson.Point
import com.mapbox.maps.CameraChanged
import com.mapbox.maps.CameraChangedCallback
import com.mapbox.maps.MapView

class CameraChangeListener(
    val mapView: MapView,
    val onCenterChanged: Function2<Double, Double, Unit>,
    val searchRadius: Float
) : CameraChangedCallback {
    override fun run(cameraChanged: CameraChanged) {
        val centerPoint: Point = mapView.mapboxMap.cameraState.center
        val latitude: Double = centerPoint.latitude()
        val longitude: Double = centerPoint.longitude()
        onCenterChanged(latitude, longitude)
        updateMarker(searchRadius, centerPoint, mapView)
    }

    private fun updateMarker(radius: Float, point: Point, mapView: MapView) {
        mapView.getMapboxMap().getStyle(StyleLoadedListener(point, radius, 1))
    }
}
