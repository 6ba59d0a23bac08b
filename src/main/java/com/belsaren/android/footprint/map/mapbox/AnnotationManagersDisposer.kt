/*
 * Clears the map's annotations when a Compose DisposableEffect leaves composition. It holds eight
 * mutable state holders of Mapbox annotation managers, and on dispose it calls deleteAll on each
 * manager that is currently set. Holders that are still null are skipped, so a manager that was
 * never created causes no work.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import com.mapbox.maps.plugin.annotation.generated.CircleAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PolylineAnnotationManager

class AnnotationManagersDisposer(
    private val polylineAnnotationManager: MutableState<PolylineAnnotationManager?>,
    private val circleAnnotationManager: MutableState<CircleAnnotationManager?>,
    private val pointAnnotationManager: MutableState<PointAnnotationManager?>,
    private val detailPolylineManager: MutableState<PolylineAnnotationManager?>,
    private val detailCircleManager: MutableState<CircleAnnotationManager?>,
    private val selectedCircleManager: MutableState<CircleAnnotationManager?>,
    private val editModeCircleManager: MutableState<CircleAnnotationManager?>,
    private val recorderStayPointManager: MutableState<PointAnnotationManager?>,
)  : DisposableEffectResult {
    /**
     * Each holder's value is read at dispose time, not at construction, so managers assigned after
     * the effect started are still cleared, and the holders keep their managers afterwards.
     */
    override fun dispose() {
        polylineAnnotationManager.value?.deleteAll()
        circleAnnotationManager.value?.deleteAll()
        pointAnnotationManager.value?.deleteAll()
        detailPolylineManager.value?.deleteAll()
        detailCircleManager.value?.deleteAll()
        selectedCircleManager.value?.deleteAll()
        editModeCircleManager.value?.deleteAll()
        recorderStayPointManager.value?.deleteAll()
    }
}
