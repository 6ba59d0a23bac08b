/*
 * Turns the screen's stored track data into Mapbox drawing input: plain track lines, move-mode
 * recorder lines, an optional multi-point feature and a list of every plotted coordinate. The
 * constructor holds all inputs as read-only values, and render() reads them in one pass, building
 * local lists that it returns packed into a Triple of nested Pairs. Which inputs are
 * drawn depends on selectedFilter, showDetailPanel, showLineOrPoints and showRecorderMarkers.
 * trackStyle supplies the base width, color and opacity for every plain line.
 */
package com.belsaren.android.footprint.map.mapbox

import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import transport.LineColors
import track.RecorderStay
import track.RecorderTrack
import geo.TrackPoint
import model.TrackStyle
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import markers.MarkerIconFactory

/**
 * selectedFilter picks the data source: 1 and 4 read multiDayTrackSegments, and any other value
 * except 0 reads trackSegments or trackPoints, both only while the detail panel is hidden.
 */
internal class MapboxMapContentRenderingResult (
    val showRecorderMarkers: Boolean,
    val recorderStays: List<RecorderStay>,
    val trackStyle: TrackStyle,
    val spotOpacity: Double,
    val showDetailPanel: Boolean,
    val selectedFilter: Int,
    val trackSegments: List<List<TrackPoint>>,
    val trackPoints: List<TrackPoint>,
    val multiDayTrackSegments: Map<String, List<List<TrackPoint>>>,
    val showLineOrPoints: Boolean,
    val backgroundTrackSegments: List<List<TrackPoint>>,
    val recorderTracks: List<RecorderTrack>,
    val highlightedMoveTrackId: String?
) {
    /**
     * Returns Triple(lines, Pair(allTrackLines, highlightedLines),
     * Pair(multiDayFeatureCollection, stayPoints)), where stayPoints gathers the coordinates
     * of whichever plain or recorder tracks were drawn.
     */
    fun render(): Triple<List<PolylineAnnotationOptions>, Pair<List<PolylineAnnotationOptions>, List<PolylineAnnotationOptions>>, Pair<FeatureCollection?, List<Point>>> {
        val lines = ArrayList<PolylineAnnotationOptions>()
        val pointOptions = ArrayList<Point>()
        val stayPoints = ArrayList<Point>()

        if (showRecorderMarkers && recorderStays.isNotEmpty()) {
            for (stay in recorderStays) {
                val point = Point.fromLngLat(stay.longitude, stay.latitude)
                val icon = MarkerIconFactory.createMarkerIcon(stay.kind, stay.subtitle, stay.label)
            }
        }

        // trackStyle.opacity is folded into the ARGB value here and is also set on each option
        // separately below.
        val baseColor = MapboxRenderers.hexToArgb(
            trackStyle.opacity,
            trackStyle.color
        )
        val baseWidth = trackStyle.width
        val baseOpacity = MapboxRenderers.hexToArgb(spotOpacity, trackStyle.color)

        // For example, selectedFilter 2 with the panel hidden gives isPeriodTrack true; 1 or 4
        // give isPeriodSegmentedTrack true; 0 gives neither, so only background and recorder
        // tracks can appear.
        val isPeriodTrack = !showDetailPanel && selectedFilter != 0 && selectedFilter != 1 && selectedFilter != 4
        val isPeriodSegmentedTrack = selectedFilter == 1 || selectedFilter == 4

        if (isPeriodTrack) {
            when {
                // The when branches are exclusive: trackSegments wins whenever it is non-empty,
                // and trackPoints is read only as a fallback.
                trackSegments.isNotEmpty() -> {
                    for (segment in trackSegments) {
                        if (segment.isNotEmpty()) {
                            val points = ArrayList<Point>()
                            for (p in segment) {
                                // 跳过经度或纬度为 0 的点
                                val point = if (p.longitude != 0.0 && p.latitude != 0.0) {
                                    Point.fromLngLat(p.longitude, p.latitude)
                                } else {
                                    null
                                }
                                if (point != null) {
                                    points.add(point)
                                }
                            }
                            // The option is built even if every point was dropped, giving a line
                            // with an empty point list.
                            // Lines and their points reach the output only when recorder markers
                            // are off; with markers on, stayPoints is filled from the recorder
                            // tracks instead.
                            val option = PolylineAnnotationOptions()
                                .withPoints(points)
                                .withLineWidth(if (showRecorderMarkers) baseWidth * 0.8 else baseWidth)
                                .withLineColor(baseColor)
                                .withLineOpacity(trackStyle.opacity)
                            if (!showRecorderMarkers) {
                                lines.add(option)
                                stayPoints.addAll(points)
                            }
                        }
                    }
                }
                // The same zero-coordinate filtering and styling as the segmented branch, applied
                // to one flat list that becomes a single line.
                trackPoints.isNotEmpty() -> {
                    // 单段轨迹
                    val points = ArrayList<Point>()
                    for (p in trackPoints) {
                        val point = if (p.longitude != 0.0 && p.latitude != 0.0) {
                            Point.fromLngLat(p.longitude, p.latitude)
                        } else {
                            null
                        }
                        if (point != null) {
                            points.add(point)
                        }
                    }
                    val option = PolylineAnnotationOptions()
                        .withPoints(points)
                        .withLineWidth(if (showRecorderMarkers) baseWidth * 0.8 else baseWidth)
                        .withLineColor(baseColor)
                        .withLineOpacity(trackStyle.opacity)
                    if (!showRecorderMarkers) {
                        lines.add(option)
                        stayPoints.addAll(points)
                    }
                }
            }
        }

        var multiDayFeatureCollection: FeatureCollection? = null
        // showDetailPanel is checked again here because isPeriodSegmentedTrack does not include
        // it.
        if (!showDetailPanel && isPeriodSegmentedTrack && multiDayTrackSegments.isNotEmpty()) {
            // Filter 1 with showLineOrPoints false draws points, not lines: every segment of every
            // day is flattened into one MultiPoint feature, in the map's iteration order.
            if (selectedFilter == 1 && !showLineOrPoints) {
                val trackPoints = ArrayList<Point>()
                for (segments in multiDayTrackSegments.values) {
                    for (segment in segments) {
                        for (p in segment) {
                            val point = if (p.longitude != 0.0 && p.latitude != 0.0) {
                                Point.fromLngLat(p.longitude, p.latitude)
                            } else {
                                null
                            }
                            if (point != null) {
                                trackPoints.add(point)
                                if (!showRecorderMarkers) {
                                    stayPoints.add(point)
                                }
                            }
                        }
                    }
                }
                // If every point was filtered out, an empty collection is returned, so the result
                // stays non-null whenever this branch runs; null means the points branch was not
                // taken.
                multiDayFeatureCollection = if (trackPoints.isNotEmpty()) {
                    FeatureCollection.fromFeature(com.mapbox.geojson.Feature.fromGeometry(
                        com.mapbox.geojson.MultiPoint.fromLngLats(trackPoints)
                    ))
                } else {
                    FeatureCollection.fromFeatures(emptyList<com.mapbox.geojson.Feature>())
                }
            } else {
                // Filter 4, or filter 1 with showLineOrPoints true, draws each day's segments as
                // separate lines styled like the period track.
                for (segments in multiDayTrackSegments.values) {
                    for (segment in segments) {
                        if (segment.isNotEmpty()) {
                            val points = ArrayList<Point>()
                            for (p in segment) {
                                val point = if (p.longitude != 0.0 && p.latitude != 0.0) {
                                    Point.fromLngLat(p.longitude, p.latitude)
                                } else {
                                    null
                                }
                                if (point != null) {
                                    points.add(point)
                                }
                            }
                            val option = PolylineAnnotationOptions()
                                .withPoints(points)
                                .withLineWidth(if (showRecorderMarkers) baseWidth * 0.8 else baseWidth)
                                .withLineColor(baseColor)
                                .withLineOpacity(trackStyle.opacity)
                            if (!showRecorderMarkers) {
                                lines.add(option)
                                stayPoints.addAll(points)
                            }
                        }
                    }
                }
            }
        }

        // 灰色背景轨迹
        if (backgroundTrackSegments.isNotEmpty()) {
            // Background segments are drawn under any filter and even with recorder markers on;
            // zero coordinates are not filtered here, and these points never join stayPoints.
            for (segment in backgroundTrackSegments) {
                if (segment.isNotEmpty()) {
                    val segmentPoints = segment.map {
                        Point.fromLngLat(it.longitude, it.latitude)
                    }
                    val option = PolylineAnnotationOptions()
                        .withPoints(segmentPoints)
                        .withLineWidth(baseWidth * 0.8)
                        .withLineColor("#BDBDBD") // 灰色
                        .withLineOpacity(0.4)
                    lines.add(option)
                }
            }
        }

        // 处理 RecorderTrack（移动方式标记的轨迹）
        val shadowLines = ArrayList<PolylineAnnotationOptions>()
        val backgroundLines = ArrayList<PolylineAnnotationOptions>()
        val foregroundLines = ArrayList<PolylineAnnotationOptions>()
        val highlightedLines = ArrayList<PolylineAnnotationOptions>()

        // Recorder tracks are drawn only with markers on; their colors come from the move mode,
        // with trackStyle.color passed as the fallback input.
        if (showRecorderMarkers && recorderTracks.isNotEmpty()) {
            val currentHighlight = highlightedMoveTrackId  // 捕获当前值
            val currentColor = trackStyle.color           // 捕获 track 颜色
            recorderTracks.forEachIndexed { index, track ->
                val points = track.points.map {
                    com.mapbox.geojson.Point.fromLngLat(it.longitude,  it.latitude)
                }
                if (points.isNotEmpty()) {
                    // Points are collected before the size check, so a one-point track still adds
                    // its coordinate to stayPoints without being drawn.
                    stayPoints.addAll(points)
                }

                // A line needs at least two points, so shorter tracks stop here.
                if (points.size < 2) return@forEachIndexed

                // Only the track whose id equals highlightedMoveTrackId is emphasized; its width
                // is 4.0 against 2.5 for the others.
                val isHighlighted = track.id == currentHighlight
                val lineColor = LineColors.lineColorFor(track.moveMode,  currentColor)
                val width = if (isHighlighted) 4.0 else 2.5

                if (isHighlighted) {
                    // 高亮轨迹: 加粗 + 白色边框，并置顶
                    val shadowOption = PolylineAnnotationOptions()
                        .withPoints(points)
                        .withLineWidth(width + 2.0)
                        .withLineColor("#FFFFFF")
                        .withLineOpacity(0.7)
                    shadowLines.add(shadowOption)

                    // 彩色线层
                    val bgOption = PolylineAnnotationOptions()
                        .withPoints(points)
                        .withLineWidth(width)
                        .withLineColor(MapboxRenderers.hexToArgb(1.0, lineColor))
                        .withLineOpacity(0.7)
                    backgroundLines.add(bgOption)
                } else {
                    // 正常显示
                    val colorOption = PolylineAnnotationOptions()
                        .withPoints(points)
                        .withLineWidth(width)
                        .withLineColor(MapboxRenderers.hexToArgb(1.0, lineColor))
                        .withLineOpacity(0.7)
                    foregroundLines.add(colorOption)
                }
            }
        }

        // 组装图层: 普通轨迹 → 白色边框 → 高亮轨迹置顶
        val allTrackLines = foregroundLines + shadowLines + backgroundLines

        // allTrackLines is ordered foreground, then shadow, then highlighted color, so a consumer
        // that draws in list order puts the highlight above its white border and above the normal
        // recorder lines.
        return Triple(
            lines,
            Pair(allTrackLines, highlightedLines),
            Pair(multiDayFeatureCollection, stayPoints)
        )
    }
}
