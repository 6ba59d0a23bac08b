/*
 * Each class here is a function object that turns one map-screen UI event into writes on shared
 * MapScreenState fields, and none keeps state of its own. Camera changes store bearing and tilt
 * and switch to free mode. Date picks convert a LocalDate to epoch seconds at the start of that
 * day in the device zone. Step picks set the focused step, its route point and the step detail
 * together.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.atStartOfDayIn
import app.mapscreen.MapScreenState

class MapScreenCallbacks3(private val viewModel: MapScreenState) : (Double, Double) -> Unit {
    override fun invoke(bearing: Double, tilt: Double) {
        viewModel.bearing.value = bearing
        viewModel.tilt.value = tilt
        viewModel.animationType.value = TrackUtils.DrawPointAnimationType.FREE_MODE
        // Incrementing rather than assigning gives scaleIndex a new value on every call, even when
        // bearing and tilt repeat.
        viewModel.scaleIndex.value += 1

    }
}

class MapScreenCallbacks2(private val viewModel: MapScreenState) : (String) -> Unit {
    override fun invoke(newColor: String) {
        viewModel.title.value = newColor

    }
}

class MapScreenCallbacks6(private val viewModel: MapScreenState) : (LocalDate) -> Unit {
    override fun invoke(selectedDate: LocalDate) {

        // Midnight in the device zone, not UTC; with the zone set to UTC, 1970-01-02 gives 86400.
        val startTimeStamp = selectedDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        viewModel.lastFixTime.value = startTimeStamp
        viewModel.mapReady.value = false
    }
}

class MapScreenCallbacks5(private val viewModel: MapScreenState) : (LocalDate) -> Unit {
    override fun invoke(selectedDate: LocalDate) {

        val startTimeStamp = selectedDate.atStartOfDayIn(TimeZone.currentSystemDefault()).epochSeconds
        // In CUSTOM mode only lastTapTime changes, and lastFixTime keeps whatever was last
        // written, for example by MapScreenCallbacks6.
        if (viewModel.timeRange.value == MapLayerModel.CUSTOM) {
            viewModel.lastTapTime.value = startTimeStamp

        } else {
            // The pair's first value goes to lastTapTime and its second to lastFixTime.
            val result = dateRangeForMode(startTimeStamp, viewModel.timeRange.value)
            viewModel.lastTapTime.value = result.first
            viewModel.lastFixTime.value = result.second
        }
        viewModel.autoFollow.value = false
    }
}

class MapScreenCallbacks4(private val viewModel: MapScreenState) : (StepDataRealmModel) -> Unit {
    override fun invoke(dataPoint: StepDataRealmModel) {
        // The tap is ignored while visible or expanded is true; otherwise the step is focused and
        // locked until MapScreenClickHandler3 clears it.
        if (!viewModel.visible.value && !viewModel.expanded.value) {
            viewModel.focusStep.value = dataPoint
            viewModel.locked.value = true
            viewModel.routeInfo.value = TrackPoint.fromLngLat(dataPoint.longitude, dataPoint.latitude)
            viewModel.setStepDetail(dataPoint)
        }
    }
}

/**
 * Same writes as MapScreenCallbacks4 but with no guard and no locking, so locked keeps its current
 * value.
 */
class MapScreenCallbacks7(private val viewModel: MapScreenState) : (StepDataRealmModel) -> Unit {
    override fun invoke(newPoint: StepDataRealmModel) {
        viewModel.focusStep.value = newPoint
        viewModel.routeInfo.value = TrackPoint.fromLngLat(newPoint.longitude, newPoint.latitude)
        viewModel.setStepDetail(newPoint)
    }
}
