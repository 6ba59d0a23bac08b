package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import M1.c_2
import M1.g
import M1.l

class AnnotationManagersDisposer(
    private val polylineAnnotationManager: MutableState<l?>,
    private val circleAnnotationManager: MutableState<c_2?>,
    private val pointAnnotationManager: MutableState<g?>,
    private val detailPolylineManager: MutableState<l?>,
    private val detailCircleManager: MutableState<c_2?>,
    private val selectedCircleManager: MutableState<c_2?>,
    private val editModeCircleManager: MutableState<c_2?>,
    private val recorderStayPointManager: MutableState<g?>,
)  : DisposableEffectResult {
    /**
     * Each state is read at dispose time, so the managers last assigned are the ones handled. Null
     * entries are skipped, and calls run in declaration order.
     */
    override fun dispose() {
        polylineAnnotationManager.value?.g()
        circleAnnotationManager.value?.g()
        pointAnnotationManager.value?.g()
        detailPolylineManager.value?.g()
        detailCircleManager.value?.g()
        selectedCircleManager.value?.g()
        editModeCircleManager.value?.g()
        recorderStayPointManager.value?.g()
    }
}
