/*
 * Listens for camera moves on a Tencent map and, once a move finishes, reports the visible area
 * converted from GCJ-02 to WGS84, along with the view's pixel size, zoom, bearing and tilt.
 * In-progress changes are ignored, so the callback fires at most once per finished move.
 */
package com.belsaren.android.footprint.map.tencent

import app.browser.CoordinateConverter
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import geo.GeoBounds
import geo.TrackPoint

/**
 * 相机视口变化监听：将腾讯返回的 GCJ-02 可视区域转换为 WGS84 后回调。
 */
internal class CameraViewportListener(
    private val map: TencentMap,
    private val onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit,
    private val view: TextureMapView,
) : TencentMap.OnCameraChangeListener {

    override fun onCameraChange(cameraPosition: CameraPosition?) {}

    override fun onCameraChangeFinished(cameraPosition: CameraPosition?) {
        if (cameraPosition == null) return
        println("TencentMap: onCameraChangeFinished zoom=${cameraPosition.zoom}")
        // A missing projection, visible region or bounds ends the call silently, so no viewport is
        // reported for that move.
        val proj = map.projection ?: return
        val region = proj.visibleRegion ?: return
        val bounds = region.latLngBounds ?: return
        val sw = bounds.southwest
        val ne = bounds.northeast
        // The converter takes and returns longitude first, so each pair destructures as longitude,
        // then latitude.
        val (swLng, swLat) = CoordinateConverter.gcjToWgs(sw.longitude, sw.latitude)
        val (neLng, neLat) = CoordinateConverter.gcjToWgs(ne.longitude, ne.latitude)
        onViewportChanged(
            GeoBounds(
                southWest = TrackPoint(swLng, swLat),
                northEast = TrackPoint(neLng, neLat),
            ),
            view.width,
            view.height,
            cameraPosition.zoom.toDouble(),
            cameraPosition.bearing.toDouble(),
            cameraPosition.tilt.toDouble(),
        )
    }
}
