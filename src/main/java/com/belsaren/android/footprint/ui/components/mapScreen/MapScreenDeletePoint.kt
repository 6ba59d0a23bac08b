/*
 * Deletes one recorded point and reloads its day on the map. The point's timestamp is first added
 * to the recorder's ignore list and then deleted from storage. Only if the deletion reports
 * success is the day's track fetched again, and routeList, latLngList and routeSegments are
 * rebuilt from it. Focus then moves to the last remaining point, or is cleared and unlocked when
 * the day is empty.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import com.belsaren.android.footprint.addLatLngPoint
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.location.LocationDataRecorder
import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore
import java.util.Calendar

suspend fun deleteTripPoint(
    context: Context,
    pointToDelete: StepDataRealmModel,
    trackDataProvider: TrackDataProvider,
    state: MapScreenState
) {
    // 忽略指定時間點
    LocationDataRecorder.getInstance(context)
        .addIgnoredLocations(listOf(pointToDelete.dataTime))

    // 刪除 Realm 資料
    if (!RealmModelManager.getInstance(context).deleteDataPoint(pointToDelete.dataTime)) {
        // The timestamp stays on the ignore list even when the deletion fails, and in that case no
        // state is changed.
        return
    }

    // 重新取得該天資料
    val calendar = Calendar.getInstance().apply { timeInMillis = pointToDelete.dataTime * 1000 }
    val year = calendar.get(Calendar.YEAR)
    val month = calendar.get(Calendar.MONTH) + 1
    val day = calendar.get(Calendar.DAY_OF_MONTH)

    val newData = trackDataProvider.getDayTrackData(year, month, day)
    // The list is sized to newData.size, and each point is given to addLatLngPoint together with
    // this shared list.
    val rebuiltLatLng = ArrayList<TrackPoint>(newData.size)
    for (point in newData) {
        point.addLatLngPoint(
            TrackPoint.GeoPointFactory,
            point.longitude,
            rebuiltLatLng
        )
    }

    state.routeList.value = newData
    state.latLngList.value = rebuiltLatLng.toList()

    val filterDistance = PrefsStore.getSharedInstance().mapDrawLineDistanceFilter
    // The segments are split using the distance threshold from the preferences, converted to
    // Double.
    val segments = splitByDistance( rebuiltLatLng, filterDistance.toDouble(),)
    state.routeSegments.value = segments

    state.pageIndex.value += 1

    // A day with no points left clears the focus and releases the lock.
    if (newData.isNotEmpty()) {
        val lastPoint = newData.last()
        state.focusStep.value = lastPoint
        state.routeInfo.value = TrackPoint.GeoPointFactory.fromLngLat(lastPoint.longitude, lastPoint.latitude)
        state.stepDetail.value = lastPoint
    } else {
        state.locked.value = false
        state.focusStep.value = null
        state.routeInfo.value = null
        state.stepDetail.value = null
    }

    state.selectedIndex.value += 1
}
