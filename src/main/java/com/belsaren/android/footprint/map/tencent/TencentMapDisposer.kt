/*
 * Implements a Compose DisposableEffect result that takes down all map content when the effect
 * ends. Each polyline, marker, circle, recorder stay marker and recorder track polyline is removed
 * from the map, and each list is then emptied. Both scatter overlays are removed and their states
 * set to null. Only after all overlays are gone does it call onDestroy on the TextureMapView, if
 * one is held.
 */
package com.belsaren.android.footprint.map.tencent

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.Polyline

class TencentMapDisposer(
    private val polylines: MutableList<Polyline>,
    private val markers: MutableList<Marker>,
    private val circles: MutableList<Circle>,
    private val recorderStayMarkers: MutableList<Marker>,
    private val recorderTrackPolylines: MutableList<Polyline>,
    private val detailScatterOverlay: MutableState<DotScatterPlotOverlay?>,
    private val editModeScatterOverlay: MutableState<DotScatterPlotOverlay?>,
    private val mapView: MutableState<TextureMapView?>
) : DisposableEffectResult {

    override fun dispose() {
        polylines.forEach { it.remove() }
        polylines.clear()
        markers.forEach { it.remove() }
        markers.clear()
        circles.forEach { it.remove() }
        circles.removeIf { true }
        circles.clear()
        detailScatterOverlay.value?.remove()
        detailScatterOverlay.value = null
        editModeScatterOverlay.value?.remove()
        editModeScatterOverlay.value = null
        recorderStayMarkers.forEach { it.remove() }
        recorderStayMarkers.clear()
        recorderTrackPolylines.forEach { it.remove() }
        recorderTrackPolylines.clear()
        mapView.value?.onDestroy()
    }
}
