package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel
import datetime.CalendarDate
import datetime.SystemZone
import datetime.atStartOfDay
import geo.GeoPoint
import app.mapscreen.MapScreenState

class MapScreenCallbacks3(private val viewModel: MapScreenState) : (GeoPoint) -> Unit {
    override fun invoke(point: GeoPoint) {
        viewModel.bearing.value = point.bearing
        viewModel.tilt.value = point.tilt
        viewModel.animationType = TrackUtils.DrawPointAnimationType.FREE_MODE
        // The counter changes on every call, so repeating the same bearing and tilt still produces
        // a new value.
        viewModel.scaleIndex.value += 1

    }
}

class MapScreenCallbacks2(private val viewModel: MapScreenState) : (String) -> Unit {
    override fun invoke(newColor: String) {
        viewModel.title.value = newColor

    }
}

class MapScreenCallbacks6(private val viewModel: MapScreenState) : (CalendarDate) -> Unit {
    override fun invoke(selectedDate: CalendarDate) {

        // Start of the picked day in the system zone, in epoch seconds. In UTC+8 this is 28800
        // seconds earlier than UTC midnight of the same date.
        val startTime = selectedDate.atStartOfDay(SystemZone.getSystemZone2())
        val startTimeStamp = startTime.instant.epochSecond
        // Only lastFixTime moves here; lastTapTime is left as it was.
        viewModel.lastFixTime = startTimeStamp
        viewModel.mapReady.value = false
    }
}

class MapScreenCallbacks5(private val viewModel: MapScreenState) : (CalendarDate) -> Unit {
    override fun invoke(selectedDate: CalendarDate) {

        val startTime = selectedDate.atStartOfDay(SystemZone.getSystemZone2())
        val startTimeStamp = startTime.instant.epochSecond
        // In CUSTOM mode the picked day sets only lastTapTime. Other modes take both bounds from
        // dateRangeForMode: first goes to lastTapTime, second to lastFixTime.
        if (viewModel.timeRange == TimeRangeType.CUSTOM) {
            viewModel.lastTapTime = startTimeStamp

        } else {
            val result = GeoUtils.dateRangeForMode(startTimeStamp, viewModel.timeRange)
            viewModel.lastTapTime = result.first
            viewModel.lastFixTime = result.second
        }
        viewModel.autoFollow.value = false
    }
}

class MapScreenCallbacks4(private val viewModel: MapScreenState) : (StepDataRealmModel) -> Unit {
    override fun invoke(dataPoint: StepDataRealmModel) {
        // Ignored while visible or expanded. Otherwise the step is focused and locked until
        // MapScreenClickHandler3 clears it.
        if (!viewModel.visible && !viewModel.expanded) {
            viewModel.focusStep = dataPoint
            viewModel.locked = true
            viewModel.routeInfo = GeoPoint.fromLngLat(dataPoint.longitude, dataPoint.latitude)
            viewModel.setStepDetail(dataPoint)
        }
    }
}

class MapScreenCallbacks7(private val viewModel: MapScreenState) : (StepDataRealmModel) -> Unit {
    override fun invoke(newPoint: StepDataRealmModel) {
        // No visibility check, and locked is not set, unlike MapScreenCallbacks4.
        viewModel.focusStep = newPoint
        viewModel.routeInfo = GeoPoint.fromLngLat(newPoint.longitude, newPoint.latitude)
        viewModel.setStepDetail(newPoint)
    }
}
