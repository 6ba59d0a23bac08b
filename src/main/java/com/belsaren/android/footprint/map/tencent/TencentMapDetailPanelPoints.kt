/*
 * Turns a detail-panel track into map-ready data: the same points become a line path and a scatter
 * list, each converted with CoordinateConverter and its (lng, lat) result swapped into LatLng(lat,
 * lng), plus the track colour as a colour int.
 */
package com.belsaren.android.footprint.map.tencent

import android.graphics.Color
import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import app.browser.CoordinateConverter
import geo.TrackPoint
import model.TrackStyle

internal suspend fun tencentMapDetailPanelPoints(detailPanelTrackPoints: List<TrackPoint>, trackStyle: TrackStyle): Triple<List<LatLng>, List<ScatterLatLng>, Int> {
    val lineOptions = detailPanelTrackPoints .map { point ->
        val (lng, lat) = CoordinateConverter .toMapCoordinates( point .lng, point .lat)
        LatLng( lat, lng)
    }
    val scatterLatLngList = detailPanelTrackPoints .map { point ->
        val (lng, lat) = CoordinateConverter .toMapCoordinates( point .lng, point .lat)
        ScatterLatLng(LatLng( lat, lng), 0)
    }
    return Triple( lineOptions, scatterLatLngList, try {
        var colorHex = trackStyle .colorHex .removePrefix( "0x") .removePrefix( "#")
        // An 8-digit value drops its first two digits, so "FF336699" becomes "336699"; any other
        // length except 6 falls back to "FF0000", and invalid hex digits make parsing fail, giving
        // blue.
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
    } catch (e : Exception) { Color.BLUE })
}
