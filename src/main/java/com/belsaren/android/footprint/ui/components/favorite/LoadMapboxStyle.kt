/*
 * Loads the normal Mapbox base style, falling back to a fixed style URL when none is configured.
 * Once loading finishes, it adds an empty GeoJSON source for the favorite range circle, with a
 * translucent fill layer and a solid outline layer. Both layers read the same source id, so later
 * code only has to replace that source's features to redraw the circle. The setup is skipped when
 * the source already exists, and any failure is printed rather than thrown.
 */
package com.belsaren.android.footprint.ui.components.favorite

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.map.mapbox.MapboxStyles
import com.mapbox.geojson.FeatureCollection
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.fillLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import map.MapStyleType

suspend fun MutableState<MapboxMap?>.loadMapboxStyle() {
    // Returns without loading any style when no map is held yet.
    val mapboxMap = value ?: return
    // 加载Mapbox底图（优先用配置的样式）
    val styleType = MapboxStyles.styles[MapStyleType.NORMAL]
        ?: "mapbox://styles/example-user/example-style-id" // 兜底样式
    mapboxMap.loadStyle(styleType) { style ->
        // 样式加载完成后初始化范围圈数据源
        try {
            // 创建范围圈数据源（初始为空）
            if (!style.styleSourceExists("fav-range-circle-source")) {
                style.addSource(
                    geoJsonSource("fav-range-circle-source") {
                        // Starts empty; the circle geometry is filled in later by updateRangeCircle.
                        featureCollection(FeatureCollection.fromFeatures(emptyList()))
                    }
                )
                // 添加范围圈填充层
                style.addLayer(
                    fillLayer("fav-range-circle-fill", "fav-range-circle-source") {
                        fillColor("#0091FF")
                        fillOpacity(0.2)
                    }
                )
                // 添加范围圈边框层
                style.addLayer(
                    lineLayer("fav-range-circle-line", "fav-range-circle-source") {
                        lineColor("#0091FF")
                        lineWidth(2.0)
                    }
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
