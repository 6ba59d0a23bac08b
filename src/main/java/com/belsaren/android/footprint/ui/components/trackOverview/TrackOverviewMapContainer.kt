/*
 * Hosts a Mapbox MapView in Compose and draws a list of track points on it as annotations, either
 * as one polyline or as one circle per point. The view factory creates the map and its annotation
 * managers, stores them in remembered state and requests the style, and the style callback then
 * sets a loaded flag. A keyed effect waits for that flag and redraws the track whenever the
 * points, the style number or the managers change. Leaving composition clears the annotations and
 * destroys the map.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import geo.TrackPoint
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.viewinterop.AndroidView
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createCircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.createPolylineAnnotationManager

@Composable
fun TrackOverviewMapContent(
    trackPoints: List<TrackPoint>,
    mapStyle: Int,
    onMapLoaded: () -> Unit
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // These hold the view and the managers created in the factory; they start as null, so every
    // use below is null-checked.
    val mapViewPointManager = remember { mutableStateOf<PointAnnotationManager?>(null) }
    val mapViewState = remember { mutableStateOf<MapView?>(null) }
    var polylineAnnotationManager by remember { mutableStateOf<PolylineAnnotationManager?>(null) }
    var circleAnnotationManager by remember { mutableStateOf<CircleAnnotationManager?>(null) }
    val isMapStyleLoaded = remember { mutableStateOf(false) }

    // Keyed on the MapView state, so once the factory has stored the view the previous observer is
    // removed and a new one is registered.
    DisposableEffect(lifecycleOwner, mapViewState.value) {
        val observer = MapViewLifecycleObserver(mapViewState)
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    AndroidView(
        modifier = Modifier.fillMaxSize(),
        factory = { factoryContext ->
            MapView(factoryContext).apply {
                // Storing the new view and managers in state relaunches the effects that are keyed
                // on them.
                mapViewState.value = this

                mapViewPointManager.value =
                    this.annotations.createPointAnnotationManager()

                polylineAnnotationManager =
                    this.annotations.createPolylineAnnotationManager()

                circleAnnotationManager =
                    this.annotations.createCircleAnnotationManager()

                // When the style is ready, the listener calls onMapLoaded and then marks the style
                // as loaded, which unblocks the track-drawing effect.
                getMapboxMap().getStyle(
                    StyleLoadedListener(
                        onLoaded = onMapLoaded,
                        loadedState = isMapStyleLoaded
                    )
                )
            }
        }
    )

    // 仅在样式加载后更新图层，避免初始化阶段调用图层操作
    LaunchedEffect(trackPoints, mapStyle, isMapStyleLoaded.value, polylineAnnotationManager, circleAnnotationManager) {
        // Until the style has loaded the effect does nothing; because the flag is one of its keys,
        // it runs again when the flag flips.
        if (isMapStyleLoaded.value) {
            // 根据不同样式更新不同图层
            when (mapStyle) {
                // Style 0 clears both the polylines and the circles, then draws the whole track as
                // one line of width 1.0, so switching from a circle style leaves no dots behind.
                0 -> { // 传统样式 - 使用Polyline
                    polylineAnnotationManager?.let { polylineManager ->
                        trackPoints.toPolyline().also { polyline ->
                            polylineManager.deleteAll()
                            circleAnnotationManager?.deleteAll()

                            polylineAnnotationManager?.create(
                                PolylineAnnotationOptions()
                                    .withPoints(polyline)
                                    .withLineWidth(1.0)
                            )
                        }
                    }
                }

                // Styles 1 and 2 both clear every annotation and then create one circle of radius
                // 5 and opacity 0.8 per point, so an empty track leaves the map empty. Any other
                // style number changes nothing, and earlier annotations stay.
                1 -> {
                    // 使用Circle绘制轨迹点
                    circleAnnotationManager?.let { circleManager ->
                        circleAnnotationManager?.deleteAll()
                        polylineAnnotationManager?.deleteAll()
                        trackPoints.toPoints().also { points ->

                            points.forEach { point ->
                                circleManager.create(
                                    CircleAnnotationOptions()
                                        .withPoint(point)
                                        .withCircleRadius(5.0)
                                        .withCircleOpacity(0.8)
                                )
                            }
                        }
                    }
                }

                2 -> {
                    // 使用Circle绘制轨迹点
                    circleAnnotationManager?.let { circleManager ->
                        circleManager.deleteAll()
                        polylineAnnotationManager?.deleteAll()

                        trackPoints.toPoints().also { points ->
                            points.forEach { point ->
                                circleManager.create(
                                    CircleAnnotationOptions()
                                        .withPoint(point)
                                        .withCircleRadius(5.0)
                                        .withCircleOpacity(0.8)
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    // 清理资源
    DisposableEffect(Unit) {
        // On leaving composition, the annotations are cleared before the MapView is destroyed.
        onDispose {
            polylineAnnotationManager?.deleteAll()
            circleAnnotationManager?.deleteAll()
            mapViewState.value?.onDestroy()
        }
    }
}
