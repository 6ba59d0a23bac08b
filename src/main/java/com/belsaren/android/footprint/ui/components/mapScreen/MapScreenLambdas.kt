/*
 * Copies the values from map callbacks into MapScreenState. Each function only assigns one or more
 * of the state's mutable values and returns nothing, so the screen reacts to the new values
 * instead of to the callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint

/** 地图回调（StateUpdateAction 0–5）对界面状态的修改 */
object MapScreenLambdas {
    /** 点中地图上的一个点：打开点信息面板并选中该点 */
    fun onStepTapped(state: MapScreenState, step: StepDataRealmModel) {
        state.focusStep.value = step
        // TrackPoint.fromLngLat takes longitude first and latitude second.
        state.routeInfo.value = TrackPoint.fromLngLat(step.longitude, step.latitude)
        state.stepDetail.value = step
        state.infoVisible.value = true
    }

    /**
     * The cast is unchecked, so at runtime only the outer List is checked; the element types are
     * not checked, and a wrong element would only fail where it is read as a TrackPoint list.
     */
    @Suppress("UNCHECKED_CAST")
    fun onRouteSegmentsChanged(state: MapScreenState, segments: List<*>) {
        state.routeSegments.value = segments as List<List<TrackPoint>>
    }

    /** 长按一个点：在明细面板中单选该点 */
    fun onStepLongPressed(state: MapScreenState, step: StepDataRealmModel) {
        state.nextStep.value = step
        // The whole set is replaced by a one-element set keyed by dataTime, so any earlier
        // selection is dropped.
        state.zoomLock.value = setOf(step.dataTime)
    }

    fun onPageChanged(state: MapScreenState, page: Int) {
        state.selectedIndex.value = page
    }

    fun onEntriesChanged(state: MapScreenState, entries: List<TrackPoint>) {
        state.entries.value = entries
    }

    fun onLockToggled(state: MapScreenState, locked: Boolean) {
        state.locked.value = locked
    }
}
