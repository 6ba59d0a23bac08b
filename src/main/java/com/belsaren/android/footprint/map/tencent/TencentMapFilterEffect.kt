/*
 * Redraws the track on the current map in a fixed order: buildTrackOverlays prepares polyline
 * options and scatter points off the main thread, then the previously drawn polylines and scatter
 * overlay are removed before the new ones are added, so repeated runs don't stack duplicates. The
 * caller-owned polylinesRef, markersRef and mainScatterOverlayState hold what was drawn, and each
 * run clears and refills them. Optional start, end and per-kilometre markers follow, and for
 * filter 0 the visible region is converted and reported through onViewportChanged. Nothing is
 * changed if no map is set yet.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.runtime.MutableState
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlay
import com.tencent.map.sdk.utilities.visualization.scatterplot.DotScatterPlotOverlayProvider
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import app.browser.CoordinateConverter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import geo.TrackPoint
import geo.GeoBounds
import model.TrackStyle

internal suspend fun tencentMapFilterEffect(selectedFilter: Int, multiDayTrackDrawVersion: Int, multiDayTrackSegments: Map<String, List<List<TrackPoint>>>, trackSegments: List<List<TrackPoint>>, trackStyle: TrackStyle, spotOpacity: Double, showLineOrPoints: Boolean, showRecorderMarkers: Boolean, polylinesRef: MutableList<Polyline>, markersRef: MutableList<Marker>, showStartEndMarkers: Boolean, trackPoints: List<TrackPoint>, startStationName: String?, showDistanceMarkers: Boolean, endStationName: String?, onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit, tencentMapState: MutableState<TencentMap?>, showDetailPanel: Boolean, backgroundTrackSegments: List<List<TrackPoint>>, mainScatterOverlayState: MutableState<DotScatterPlotOverlay?>, mapViewState: MutableState<TextureMapView?>) {
    println("TencentMap: LaunchedEffect triggered. Filter: $selectedFilter, MultiDayVer: $multiDayTrackDrawVersion, Segments: ${multiDayTrackSegments.size}, TrackSegments: ${trackSegments.size}, TrackStyle: $trackStyle, SpotOpacity: $spotOpacity, ShowLine: $showLineOrPoints, ShowRecorder: $showRecorderMarkers")
    // Returning here leaves old polylines, markers and overlay untouched until a map exists.
    val map = tencentMapState .value ?: return
    // The pair's first part holds polyline options and its second the scatter points; the map
    // calls below run only after withContext returns to the calling context.
    val segmentData = withContext(Dispatchers.Default) { buildTrackOverlays(trackStyle, showDetailPanel, selectedFilter, trackSegments, trackPoints, showRecorderMarkers, multiDayTrackSegments, showLineOrPoints, backgroundTrackSegments) }
    val lineJobs = segmentData .first
    val scatterData = segmentData .second
    // Removing and clearing first means the list afterwards holds only polylines added in this
    // run.
    polylinesRef .forEach { it .remove() }
    polylinesRef .clear()
    mainScatterOverlayState .value?.remove()
    mainScatterOverlayState .value = null
    for (lineOpts in lineJobs) {
        // addPolyline may return null; only non-null results are kept for later removal.
        map .addPolyline(lineOpts) ?.let { polylinesRef .add(it) }
    }
    if (scatterData .isNotEmpty()) {
        // Same parsing as tencentMapDetailPanelPoints except a parse failure gives red, e.g.
        // "0xFF00AA00" becomes "00AA00".
        val randomColor = try {
            var colorHex = trackStyle .colorHex .removePrefix( "0x") .removePrefix( "#")
            colorHex = when (colorHex .length) {
                8 -> {
                    colorHex .substring( 2)
                }
                6 -> {
                    colorHex
                }
                else -> {
                    "FF0000"
                }
            }
            Color.parseColor( "#$colorHex")
        } catch (e : Exception) { Color.RED }
        // All scatter points share the one colour, radius 6 and the given opacity as a Float,
        // shown at z-index 1 between zoom 3 and 20.
        val provider = DotScatterPlotOverlayProvider() .data(scatterData) .colors( intArrayOf(randomColor)) .radius( 6) .opacity( spotOpacity .toFloat()) .visibility( true) .zIndex( 1) .minZoom( 3) .maxZoom( 20)
        // The overlay is stored so the next run can remove it.
        val scatterOverlay = map .addVectorOverlay(provider) as DotScatterPlotOverlay?
        mainScatterOverlayState .value = scatterOverlay
        println("TencentMap: Added scatter points count: ${scatterData.size}")
    }
    println("TencentMap: Added ${lineJobs.size} polylines")
    // Markers are cleared even when showStartEndMarkers is false, so switching it off removes
    // start, end and distance markers.
    markersRef .forEach { it .remove() }
    markersRef .clear()
    if (showStartEndMarkers) {
        // When segments exist but all are empty, start stays null instead of falling back to
        // trackPoints; the end point below follows the same rule.
        val firstSegment = trackSegments .firstOrNull { it .isNotEmpty() } ?.firstOrNull()
        val start = if (trackSegments .isNotEmpty()) { firstSegment ?.let { CoordinateConverter .toMapCoordinates( it .lng, it .lat) } ?.let { LatLng( it .second, it .first) } } else if (trackPoints .isNotEmpty()) { trackPoints .firstOrNull() ?.let { CoordinateConverter .toMapCoordinates( it .lng, it .lat) } ?.let { LatLng( it .second, it .first) } } else { null }
        val lastSegment = trackSegments .lastOrNull { it .isNotEmpty() } ?.lastOrNull()
        val end = if (trackSegments .isNotEmpty()) { lastSegment ?.let { CoordinateConverter .toMapCoordinates( it .lng, it .lat) } ?.let { LatLng( it .second, it .first) } } else if (trackPoints .isNotEmpty()) { trackPoints .lastOrNull() ?.let { CoordinateConverter .toMapCoordinates( it .lng, it .lat) } ?.let { LatLng( it .second, it .first) } } else { null }
        start ?.let {
            // Null and empty station names are treated alike and get a plain green circle instead
            // of a label.
            val startIcon = if (!startStationName .isNullOrEmpty()) { createLabelIcon( Color .parseColor( "#4CAF50"), startStationName) } else { createCircleIcon( Color .parseColor( "#4CAF50")) }
            map .addMarker( MarkerOptions( it) .icon( BitmapDescriptorFactory .fromBitmap( startIcon)) .anchor( 0.5f, 0.5f) .zIndex( 11f)) ?.let { m -> markersRef .add( m) }
        }
        // Distances run across the flattened segments, so the jump between one segment's last
        // point and the next segment's first point is counted too.
        val pointsForDistance = if (trackSegments .isNotEmpty()) { trackSegments .flatten() } else { trackPoints }
        // A numbered marker is placed each time the running distance passes the next whole kilometre.
        if (showDistanceMarkers && pointsForDistance.size > 1) {
            var totalDistance = 0.0
            var nextMarkerKm = 1.0
            // With legs of 600, 500 and 1,200 m the totals are 600, 1,100 and 2,300, so "1" goes
            // at the second leg's end and "2" at the third; each leg places at most one marker, so
            // a leg spanning several kilometres defers the rest to any later legs.
            for (i in 0 until pointsForDistance.size - 1) {
                val p1 = pointsForDistance[i]
                val p2 = pointsForDistance[i + 1]
                // The result is compared with kilometres times 1000, so it is treated as metres.
                val d = haversineDistance( p1.lat, p1.lng, p2.lat, p2.lng)
                totalDistance += d
                if (totalDistance >= nextMarkerKm * 1000.0) {
                    val km = nextMarkerKm.toInt()
                    // The marker sits on the point where the total first reaches the kilometre,
                    // not at an interpolated position.
                    val pos = CoordinateConverter .toMapCoordinates( p2.lng, p2.lat) .let { LatLng( it .second, it .first) }
                    // Size follows the system display density, e.g. 14 × 3.0 gives a 42-pixel
                    // bitmap.
                    val diameter = (14 * Resources.getSystem().displayMetrics.density).toInt()
                    val bitmap = Bitmap .createBitmap( diameter, diameter, Bitmap.Config .ARGB_8888)
                    val canvas = Canvas( bitmap)
                    val paint = Paint().apply {
                        color = Color.parseColor( "#389DFB")
                        isAntiAlias = true
                        style = Paint.Style .FILL
                    }
                    canvas .drawCircle( diameter / 2f, diameter / 2f, diameter / 2f, paint)
                    paint .style = Paint.Style .STROKE
                    paint .color = Color .WHITE
                    paint .strokeWidth = Resources .getSystem() .displayMetrics .density * 1f
                    // Shrinking the radius by half the stroke width keeps the white ring inside
                    // the bitmap edge.
                    canvas .drawCircle( diameter / 2f, diameter / 2f, diameter / 2f - paint .strokeWidth / 2f, paint)
                    paint .style = Paint.Style .FILL
                    paint .color = Color .WHITE
                    paint .textSize = Resources .getSystem() .displayMetrics .density * 8f
                    paint .textAlign = Paint.Align .CENTER
                    paint .typeface = Typeface .create( Typeface .DEFAULT, Typeface.BOLD)
                    val fontMetrics = paint .fontMetrics
                    // top is negative, so with diameter 42, top −24 and bottom 6 the baseline is
                    // (42 − 6 − 24) / 2 + 24 = 30, leaving equal 6-pixel margins above and below
                    // the text.
                    val textY = (diameter - fontMetrics .bottom + fontMetrics .top) / 2 - fontMetrics .top
                    canvas .drawText( km .toString(), diameter / 2f, textY, paint)
                    map .addMarker( MarkerOptions( pos) .icon( BitmapDescriptorFactory .fromBitmap( bitmap)) .anchor( 0.5f, 0.5f) .zIndex( 10f)) ?.let { m -> markersRef .add( m) }
                    nextMarkerKm += 1.0
                }
            }
        }
        // The end marker is added after the distance markers; start and end use z-index 11, above
        // the distance markers at 10.
        end ?.let {
            val endIcon = if (!endStationName .isNullOrEmpty()) { createLabelIcon( Color .parseColor( "#F44336"), endStationName) } else { createCircleIcon( Color .parseColor( "#F44336")) }
            map .addMarker( MarkerOptions( it) .icon( BitmapDescriptorFactory .fromBitmap( endIcon)) .anchor( 0.5f, 0.5f) .zIndex( 11f)) ?.let { m -> markersRef .add( m) }
        }
    }
    // Filters 1 and 4 only log an empty multi-day set, and only filter 0 reports the viewport.
    if (selectedFilter == 1 || selectedFilter == 4) {
        if (multiDayTrackSegments .isEmpty()) { println("TencentMap: No multi-day tracks to render.") }
    } else if (selectedFilter == 0) {
        val visibleRegion = map .projection .visibleRegion .latLngBounds
        val cameraPos = map .cameraPosition
        // Both the visible bounds and the view are required; without either, no viewport is
        // reported.
        if (visibleRegion != null && mapViewState .value != null) {
            // Each corner goes through fromMapCoordinates, whose first and second values become
            // lng and lat of the reported bounds.
            val southWestGcj = CoordinateConverter .fromMapCoordinates( visibleRegion .southwest .longitude, visibleRegion .southwest .latitude)
            val northEastGcj = CoordinateConverter .fromMapCoordinates( visibleRegion .northeast .longitude, visibleRegion .northeast .latitude)
            val bounds = GeoBounds( TrackPoint( lng = southWestGcj .first, lat = southWestGcj .second), TrackPoint( lng = northEastGcj .first, lat = northEastGcj.second))
            // The view's pixel width and height go with the camera zoom, bearing and tilt, each
            // widened to Double.
            onViewportChanged( bounds, mapViewState .value!! .width, mapViewState .value!! .height, cameraPos .zoom .toDouble(), cameraPos .bearing .toDouble(), cameraPos .tilt .toDouble())
        }
    }

}
