/*
 * Redraws recorder track lines and stay markers from scratch on every call. The caller-owned
 * marker and polyline lists hold what was drawn last time. They are all removed from the map and
 * cleared first, so hiding markers or changing the data leaves no old overlays behind. When
 * showRecorderMarkers is true, each track with at least two points becomes a semi-transparent
 * polyline in its resolved palette color, and each stay becomes a centered icon marker.
 */
package com.belsaren.android.footprint.map.tencent

import android.graphics.Color
import androidx.compose.runtime.MutableState
import app.browser.CoordinateConverter
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import transport.LineColors
import track.RecorderStay
import track.RecorderTrack
import model.TrackStyle
import markers.MarkerIconFactory

/** 记录器轨迹线 + 停留 Marker */
internal suspend fun recorderOverlayEffect(
    recorderStayMarkers: MutableList<Marker>,
    recorderTrackPolylines: MutableList<Polyline>,
    showRecorderMarkers: Boolean,
    recorderTracks: List<RecorderTrack>,
    recorderStays: List<RecorderStay>,
    tencentMap: MutableState<TencentMap?>,
    highlightedMoveTrackId: String?,
    trackStyle: TrackStyle
) {
    val map = tencentMap.value ?: return
    recorderStayMarkers.forEach { it.remove() }
    recorderStayMarkers.clear()
    recorderTrackPolylines.forEach { it.remove() }
    recorderTrackPolylines.clear()

    // Returning after the clear means that turning the toggle off still removes everything drawn
    // earlier.
    if (!showRecorderMarkers) return

    recorderTracks.forEach { track ->
        val mapPoints = track.points.map { p ->
            val (gx, gy) = CoordinateConverter.convert(p.longitude, p.latitude)
            LatLng(gy, gx)
        }
        // A single point cannot form a line, so tracks with fewer than two points are skipped.
        if (mapPoints.size >= 2) {
            val isHighlighted = track.id == highlightedMoveTrackId
            val palette = trackStyle.palette
            val colorHex = LineColors.resolveColor(track.colorName, palette)
            // Color.parseColor throws IllegalArgumentException if the resolved string is not a
            // valid color.
            val baseColor = Color.parseColor(colorHex)
            // An alpha of 178 out of 255 makes the line about 70 percent opaque and keeps the
            // palette's RGB values.
            val withAlpha = Color.argb(
                178,
                Color.red(baseColor),
                Color.green(baseColor),
                Color.blue(baseColor)
            )
            val width = if (isHighlighted) 8f else 5f
            val zIndex = if (isHighlighted) 21 else 6
            // The highlighted track gets a white casing of width 11.5 at z-index 20, drawn under
            // its colored line of width 8 at z-index 21. Normal tracks are width 5 at z-index 6.
            if (isHighlighted) {
                val white = Color.argb(178, 255, 255, 255)
                map.addPolyline(
                    com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions()
                        .addAll(mapPoints)
                        .color(white)
                        .width(width + 3.5f)
                        .zIndex(zIndex - 1)
                )?.let { recorderTrackPolylines.add(it) }
            }
            map.addPolyline(
                com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions()
                    .addAll(mapPoints)
                    .color(withAlpha)
                    .width(width)
                    .zIndex(zIndex)
            )?.let { recorderTrackPolylines.add(it) }
        }
    }

    recorderStays.forEach { stay ->
        val (gx, gy) = CoordinateConverter.convert(stay.longitude, stay.latitude)
        val bmp = MarkerIconFactory.createMarkerIcon(
            stay.kind, stay.subtitle, stay.label
        )
        // Stay markers sit at z-index 11, which is above normal tracks and below a highlighted
        // track. The anchor of 0.5 centers each icon on its point.
        val marker = map.addMarker(
            MarkerOptions(LatLng(gy, gx))
                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .anchor(0.5f, 0.5f)
                .zIndex(11f)
        )
        if (marker != null) recorderStayMarkers.add(marker)
    }
}
