/*
 * Rebuilds the photo scatter layer. It removes whatever overlays the list holds, and then, if
 * photos are shown and any exist, turns all batches' points into one single-colour dot overlay and
 * records it in the list. The list is the only record of what is on the map, so the same list must
 * be passed on each call for old layers to be cleared.
 */
package com.belsaren.android.footprint.map.tencent

import app.browser.CoordinateConverter
import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import geo.TrackPoint

internal fun updatePhotoOverlays(
    tencentMap: TencentMap?,
    scatterOverlayList: MutableList<DotScatterPlotOverlay>,
    showPhotoData: Boolean,
    photoDataBatches: List<List<TrackPoint>>,
    photoColor: Int
) {
    // With no map, the old overlays stay on the map and the list is left untouched.
    if (tencentMap == null) return

    // 先移除旧的散点图层
    scatterOverlayList.forEach { it.remove() }
    scatterOverlayList.clear()
    // When hidden, the layer stays cleared and nothing new is added.
    if (!showPhotoData) return

    val points = photoDataBatches.flatten()
    if (points.isEmpty()) return

    val scatterData = points.map { point ->
        val (lng, lat) = CoordinateConverter.convert(point.longitude, point.latitude)
        // convert returns longitude first, while LatLng takes latitude first. Every point gets
        // colour index 0.
        ScatterLatLng(LatLng(lat, lng), 0)
    }

    val overlay = tencentMap.addVectorOverlay(
        DotScatterPlotOverlayProvider()
            .data(scatterData)
            .colors(intArrayOf(photoColor))
            .radius(3)
            .opacity(1.0f)
            .visibility(true)
            .minZoom(3)
            .maxZoom(20)
            .zIndex(2)
    ) as DotScatterPlotOverlay?
    if (overlay != null) {
        // A null result from addVectorOverlay leaves the list empty, so the next call has nothing
        // to remove.
        scatterOverlayList.add(overlay)
    }
}
