/*
 * Draws two point sets on a Mapbox style from Compose: lifetime track points, handed to
 * renderLifetimeLayers together with remembered state, and photo points, drawn as a circle layer
 * over a GeoJSON source. Each renderer does its work in a LaunchedEffect keyed on its inputs, so a
 * change to any key restarts the effect, which then updates the style objects or creates them. The
 * photo layer goes under the location indicator layer when that layer exists, so the user marker
 * stays on top. hexToArgb and the inline rgba string parse hex the same way: an optional 0x or #
 * prefix is removed, an 8-digit value loses its first two digits, and any length other than 6
 * falls back to red.
 */
package com.belsaren.android.footprint.map.mapbox

import android.graphics.Color
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.mapbox.geojson.Feature
import com.mapbox.geojson.MultiPoint
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.addLayerBelow
import com.mapbox.maps.extension.style.layers.generated.CircleLayer
import com.mapbox.maps.extension.style.layers.getLayer
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.extension.style.sources.getSource
import mapdata.PhotoStyle
import geo.TrackPoint
import model.TrackStyle
import geo.GeoBounds

/**
 * 管理生命周期数据点和照片数据点在地图上的渲染。
 */
object MapboxRenderers {

    private const val LIFETIME_LAYER_ID = "lifetime-points-layer"
    private const val LIFETIME_SOURCE_ID = "lifetime-points-source"
    private const val PHOTO_LAYER_ID = "photo-points-layer"
    private const val PHOTO_SOURCE_ID = "photo-points-source"
    /**
     * Layer used as the anchor when the photo layer is inserted.
     */
    private const val LOCATION_INDICATOR_LAYER_ID = "mapbox-location-indicator-layer"

    /**
     * 生命周期数据点渲染器。
     */
    @Composable
    fun renderLifetime(
        map: MapboxMap?,
        view: MapView?,
        lifetimeDataBatches: List<List<TrackPoint>>,
        pointSize: Int,
        startOffsetDays: Int,
        endOffsetDays: Int,
        totalDay: Int,
        currentColor: Int,
        showData: Boolean,
        trackStyle: TrackStyle,
        opacity: Double,
        onViewportChanged: (GeoBounds, Int, Int, Double, Double, Double) -> Unit
    ) {
        // These three states survive recomposition and are passed to renderLifetimeLayers, which
        // is where they are read and changed.
        val lastNewPoint = remember { mutableStateOf(-1) }

        val allLifetime = remember { mutableStateOf<MutableList<Point>>(ArrayList()) }

        val version = remember { mutableStateOf(0) }

        // Of trackStyle, only its color reaches the effect keys, through expressionRGBA.
        val colorStr = trackStyle.colorHex

        // 带透明度的 rgba 色值字符串，仅随色值变化重新计算
        val expressionRGBA = remember(colorStr) {
            // Example: "#80FF8800" becomes "FF8800", which with opacity 0.5 yields "rgba(255, 136,
            // 0, 0.5)". Non-hex digits make parseColor throw, and the catch returns red.
            try {
                val cleanHex = colorStr.removePrefix("0x").removePrefix("#")
                // 8 位时去掉前两位透明度，其余非 6 位的回退为红色
                val validHex = when (cleanHex.length) {
                    8 -> cleanHex.substring(2)
                    6 -> cleanHex
                    else -> "FF0000"
                }
                val base = Color.parseColor("#$validHex")
                val r = Color.red(base)
                val g = Color.green(base)
                val b = Color.blue(base)
                "rgba($r, $g, $b, $opacity)"
            } catch (e: Exception) {
                // fallback red
                "rgba(255, 0, 0, $opacity)"
            }
        }

        // Effect triggered whenever any required parameter changes.
        androidx.compose.runtime.LaunchedEffect(
            map,
            pointSize,

            currentColor,
            showData,
            expressionRGBA,
            lifetimeDataBatches,
            startOffsetDays,
            endOffsetDays,
            totalDay,
            opacity
        ) {
            // expressionRGBA is not passed on; it only serves as a key, so the effect restarts
            // when the color string changes.
            renderLifetimeLayers(
                map, currentColor, showData, startOffsetDays, endOffsetDays,
                LIFETIME_LAYER_ID, LIFETIME_SOURCE_ID,
                lifetimeDataBatches, lastNewPoint, allLifetime,
                version, totalDay, trackStyle, opacity
            )
        }

        // The Unit key makes this run once per composition. When the renderer leaves the
        // composition, the accumulated point list is handed to AccumulatedPointsDisposable for
        // disposal.
        DisposableEffect(Unit) {
            onDispose {
                AccumulatedPointsDisposable(allLifetime).dispose()
            }
        }
    }

    /**
     * 照片数据点渲染器，所有照片点使用同一种颜色。
     */
    @Composable
    fun renderPhotos(
        mapboxMap: MapboxMap?,
        photoDataBatches: List<List<TrackPoint>>,
        photoStyle: PhotoStyle,
        isStyleLoaded: Boolean
    ) {
        val showPhotoData = photoStyle.showPhotos
        val photoColor = photoStyle.color


        androidx.compose.runtime.LaunchedEffect(
            mapboxMap,
            photoDataBatches,
            isStyleLoaded,
            showPhotoData,
            photoColor
        ) {
            // The effect exits without changes while the map, its style or the loaded flag is
            // missing. Because isStyleLoaded is a key, the effect runs again once it turns true.
            if (mapboxMap == null) return@LaunchedEffect
            val sty = mapboxMap.getStyle() ?: return@LaunchedEffect

            if (!isStyleLoaded) {
                return@LaunchedEffect
            }

            if (!showPhotoData) {
                // The layer is removed before its source, because the layer refers to the source.
                if (sty.styleLayerExists(PHOTO_LAYER_ID)) sty.removeStyleLayer(PHOTO_LAYER_ID)
                if (sty.styleSourceExists(PHOTO_SOURCE_ID)) sty.removeStyleSource(PHOTO_SOURCE_ID)
                return@LaunchedEffect
            }

            // All batches are merged into one MultiPoint feature; an empty list gives an empty
            // MultiPoint, which draws nothing.
            val geoPoints = photoDataBatches
                .flatten()
                .map { Point.fromLngLat(it.longitude, it.latitude) }

            val feature = Feature.fromGeometry(MultiPoint.fromLngLats(geoPoints))

            // 已有 GeoJsonSource 则更新数据，否则新建
            val source = sty.getSource(PHOTO_SOURCE_ID)
            // A source under this ID that is not a GeoJsonSource is treated as absent after a
            // warning is logged.
            val existingSource = if (source is GeoJsonSource) {
                source
            } else {
                MapboxLogger.logW(
                    "StyleSourcePlugin",
                    "Given sourceId = $PHOTO_SOURCE_ID is not requested type in getSourceAs."
                )
                null
            }
            if (existingSource != null) {
                // Replaces the data of the existing source in place, so the layer bound to it
                // redraws without being rebuilt.
                existingSource.feature(feature, "")
            } else {
                GeoJsonSource.Builder(PHOTO_SOURCE_ID)
                    .feature(feature)
                    .build()
                    .bindTo(sty)
            }

            val currentLayer = sty.getLayer(PHOTO_LAYER_ID)
            if (currentLayer != null) {
                // An existing layer keeps its radius, opacity and stroke; only the color follows
                // photoStyle.
                if (currentLayer is CircleLayer) currentLayer.circleColor(photoColor)
            } else {
                val newLayer = CircleLayer(PHOTO_LAYER_ID, PHOTO_SOURCE_ID)
                newLayer.circleRadius(1.2)
                newLayer.circleColor(photoColor)
                newLayer.circleOpacity(1.0)
                // 不绘制描边
                newLayer.circleStrokeWidth(0.0)
                try {
                    if (sty.styleLayerExists(LOCATION_INDICATOR_LAYER_ID)) {
                        sty.addLayerBelow(
                            newLayer,
                            LOCATION_INDICATOR_LAYER_ID
                        )
                    } else sty.addLayer(newLayer)
                } catch (e: Exception) {
                    // If the insertion below the indicator throws, the layer is placed on top
                    // instead.
                    sty.addLayer(newLayer)
                }
            }
        }
    }

    // 根据透明度把色值转为 ARGB Int
    fun hexToArgb(opacity: Double, colorHex: String): Int {
        // Example: opacity 0.5 and "#FF8800" give alpha 127, because 127.5 is truncated, and the
        // result is argb(127, 255, 136, 0). Opacity 1.5 gives 382, which is clamped to 255.
        return try {
            val cleanHex = colorHex.removePrefix("0x").removePrefix("#")
            val validHex = when (cleanHex.length) {
                8 -> cleanHex.substring(2)
                6 -> cleanHex
                else -> "FF0000"
            }
            val base = Color.parseColor("#$validHex")
            val a = (opacity * 255).toInt().coerceIn(0, 255)
            val r = Color.red(base)
            val g = Color.green(base)
            val b = Color.blue(base)
            android.graphics.Color.argb(a, r, g, b)
        } catch (e: Exception) {
            // When parsing fails the alpha is still taken from opacity, and the color falls back
            // to pure red.
            val a = (opacity * 255).toInt().coerceIn(0, 255)
            android.graphics.Color.argb(a, 255, 0, 0)
        }
    }
}
