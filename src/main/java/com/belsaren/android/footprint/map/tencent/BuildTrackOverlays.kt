/*
 * Turns track point lists into Tencent map overlays. Each TrackPoint goes through
 * CoordinateConverter into a LatLng, then becomes part of a polyline or a set of scatter points,
 * depending on the filter value and the display flags. The result is a Triple of the polylines,
 * the scatter points and the LatLngs gathered from the main and multi-day tracks. Background
 * tracks are appended last and are not affected by the filter or the panel.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.res.Resources
import android.graphics.Color
import com.tencent.map.sdk.utilities.visualization.datamodels.ScatterLatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import app.browser.CoordinateConverter
import geo.TrackPoint
import model.TrackStyle

/**
 * 根据筛选条件和轨迹样式构建腾讯地图的折线、散点和坐标列表。主轨迹、多天轨迹和后台轨迹使用不同透明度与层级，
 * 详情面板显示时不绘制主轨迹和多天轨迹，后台轨迹始终绘制。
 */
suspend fun buildTrackOverlays(
    trackStyle: TrackStyle,
    showDetailPanel: Boolean,
    selectedFilter: Int,
    trackSegments: List<List<TrackPoint>>,
    trackPoints: List<TrackPoint>,
    showRecorderMarkers: Boolean,
    multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    showLineOrPoints: Boolean,
    backgroundTrackSegments: List<List<TrackPoint>>
): Triple<List<PolylineOptions>, List<ScatterLatLng>, List<LatLng>> {
    // These three accumulators become the Triple's first, second and third elements, so when no
    // branch applies the function returns three empty lists.
    val polylines = mutableListOf<PolylineOptions>()
    val scatterLatLngs = mutableListOf<ScatterLatLng>()
    val allPoints = mutableListOf<LatLng>()

    // The style width is multiplied by the system screen density, for example width 4 at density
    // 2.75 gives 11 pixels.
    val density = Resources.getSystem().displayMetrics.density
    val color = argbColor(1.0, trackStyle.hexColor)
    val width = (trackStyle.width * density).toFloat()

    // 仅校验颜色格式，解析结果不参与绘制
    try {
        val cleanHex = trackStyle.hexColor
            .removePrefix("0x")
            .removePrefix("#")
        val colorString = if (cleanHex.length == 8) {
            cleanHex.substring(2)
        } else if (cleanHex.length == 6) {
            cleanHex
        } else {
            "FF0000"
        }
        Color.parseColor("#$colorString")
    } catch (_: Exception) {
    }

    // 绘制当前主轨迹
    if (!showDetailPanel && selectedFilter != 0 && selectedFilter != 1 && selectedFilter != 4) {
        // Reached only when the detail panel is hidden and the filter is none of 0, 1 and 4.
        // Segmented data takes priority, and the flat trackPoints list is used only when
        // trackSegments is empty.
        if (trackSegments.isNotEmpty()) {
            trackSegments.forEach { segment ->
                if (segment.isNotEmpty()) {
                    // The converter's pair is read as longitude then latitude and swapped, because
                    // LatLng takes latitude first. Empty segments are skipped before this point.
                    val segmentPoints = segment.map { point ->
                        val (corrLng, corrLat) = CoordinateConverter.convert(point.x, point.y)
                        LatLng(corrLat, corrLng)
                    }
                    val options = PolylineOptions()
                        .addAll(segmentPoints)
                        .width(if (showRecorderMarkers) width * 0.8f else width)
                        .color(color)
                        .alpha(trackStyle.alpha.toFloat())
                        .zIndex(1)
                    // When recorder markers are shown, this segment adds nothing to either the
                    // polyline list or the point list.
                    if (!showRecorderMarkers) {
                        allPoints.addAll(segmentPoints)
                        polylines.add(options)
                    }
                }
            }
        } else if (trackPoints.isNotEmpty()) {
            // For unsegmented data the whole list becomes a single polyline, with the same style
            // and the same recorder-marker rule as the segmented case.
            val segmentPoints = trackPoints.map { point ->
                val (corrLng, corrLat) = CoordinateConverter.convert(point.x, point.y)
                LatLng(corrLat, corrLng)
            }
            val options = PolylineOptions()
                .addAll(segmentPoints)
                .width(if (showRecorderMarkers) width * 0.8f else width)
                .color(color)
                .alpha(trackStyle.alpha.toFloat())
                .zIndex(1)
            if (!showRecorderMarkers) {
                allPoints.addAll(segmentPoints)
                polylines.add(options)
            }
        }
    }

    // 绘制多天轨迹
    if (multiDayTrackSegments.isNotEmpty() && !showDetailPanel && (selectedFilter == 1 || selectedFilter == 4)) {
        // Scatter mode applies only to filter 1 with showLineOrPoints false. Filter 4 always draws
        // lines, even when showLineOrPoints is false.
        val useScatterForMultiDay = selectedFilter == 1 && !showLineOrPoints
        // The day keys are not used. Every segment of every day gets the same style, in the map's
        // iteration order.
        multiDayTrackSegments.values.forEach { segments ->
            segments.forEach { segment ->
                if (segment.isNotEmpty()) {
                    if (!useScatterForMultiDay) {
                        val segmentPoints = segment.map { point ->
                            val (corrLng, corrLat) = CoordinateConverter.convert(point.x, point.y)
                            LatLng(corrLat, corrLng)
                        }
                        val options = PolylineOptions()
                            .addAll(segmentPoints)
                            .width(if (showRecorderMarkers) width * 0.8f else width)
                            .color(color)
                            .alpha(trackStyle.alpha.toFloat())
                            .zIndex(1)
                        if (!showRecorderMarkers) {
                            allPoints.addAll(segmentPoints)
                            polylines.add(options)
                        }
                    } else {
                        val segmentPoints = segment.map { point ->
                            val (corrLng, corrLat) = CoordinateConverter.convert(point.x, point.y)
                            LatLng(corrLat, corrLng)
                        }
                        // Each point becomes a ScatterLatLng with value 0. Unlike polylines,
                        // scatter points are kept even when recorder markers are on; only their
                        // addition to the point list depends on that flag.
                        scatterLatLngs.addAll(segmentPoints.map { ScatterLatLng(it, 0) })
                        if (!showRecorderMarkers) {
                            allPoints.addAll(segmentPoints)
                        }
                    }
                }
            }
        }
    }

    // 绘制后台轨迹灰色线
    if (backgroundTrackSegments.isNotEmpty()) {
        // Background segments ignore the panel, filter and recorder-marker flags. They draw in
        // grey at alpha 0.4 on zIndex 0, below the tracks on zIndex 1, and their points never
        // enter the third list.
        backgroundTrackSegments.forEach { segment ->
            if (segment.isNotEmpty()) {
                val segmentPoints = segment.map { point ->
                    val (corrLng, corrLat) = CoordinateConverter.convert(point.x, point.y)
                    LatLng(corrLat, corrLng)
                }
                polylines.add(
                    PolylineOptions()
                        .addAll(segmentPoints)
                        .width(width * 0.8f)
                        .color(Color.parseColor("#BDBDBD"))
                        .alpha(0.4f)
                        .zIndex(0)
                )
            }
        }
    }

    // Background lines come after the main and multi-day lines in the list, but their lower zIndex
    // keeps them underneath.
    return Triple(polylines, scatterLatLngs, allPoints)
}
