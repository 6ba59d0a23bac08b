/*
 * Fetches the records of the current local day through getDayTrackData.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel
import java.util.Calendar

suspend fun TrackDataProvider.getTodayTrackData(): List<StepDataRealmModel> {
    val today: Calendar = Calendar.getInstance()
    return getDayTrackData(
        today.get(Calendar.YEAR),
        today.get(Calendar.MONTH) + 1,
        today.get(Calendar.DAY_OF_MONTH)
    )
}
