/*
 * Tears down the map when a composable is disposed. It destroys the polyline annotation manager,
 * then the circle annotation manager, then the MapView, each read from the state holder at
 * disposal time.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapView

/**
 * 地图资源清理 Disposable
 * 在 Composable 销毁时清理地图相关资源
 */
class MapResourcesDisposable(
    private val polylineAnnotationManager: MutableState<PolylineAnnotationManager?>,
    private val circleAnnotationManager: MutableState<CircleAnnotationManager?>,
    private val mapView: MutableState<MapView?>,
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Each slot is read when dispose runs, so a null slot, such as a map that was never
        // created, is simply skipped.
        polylineAnnotationManager.value?.onDestroy()
        circleAnnotationManager.value?.onDestroy()
        mapView.value?.onDestroy()
    }
}
