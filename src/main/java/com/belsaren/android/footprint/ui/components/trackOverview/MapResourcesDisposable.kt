package com.belsaren.android.footprint.ui.components.trackOverview

import M1.c_2
import M1.l
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.mapbox.maps.MapView

/**
 * 地图资源清理 Disposable
 * 在 Composable 销毁时清理地图相关资源
 */
class MapResourcesDisposable(
    private val polylineAnnotationManager: MutableState<l?>,
    private val circleAnnotationManager: MutableState<c_2?>,
    private val mapView: MutableState<MapView?>,
) : androidx.compose.runtime.DisposableEffectResult {
    /**
     * j() is called on both holders before the MapView's onDestroy. Holders that are null are
     * skipped.
     */
    override fun dispose() {
        polylineAnnotationManager.value?.j()
        circleAnnotationManager.value?.j()
        mapView.value?.onDestroy()
    }
}
