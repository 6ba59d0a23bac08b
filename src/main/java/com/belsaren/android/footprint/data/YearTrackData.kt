/*
 * Loads a calendar year's records in local time, sorted by dataTime, and merges in today's records
 * when the year is the current one.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import java.time.LocalDate
import java.time.ZoneId
import java.util.Calendar

suspend fun TrackDataProvider.getYearTrackData(year: Int): List<StepDataRealmModel> {
    val startSeconds = LocalDate.of(year, 1, 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    // The range is half-open, so a record at midnight of the next New Year falls outside it.
    val endSeconds = LocalDate.of(year + 1, 1, 1).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
    val records = realmManager.realm.query<StepDataRealmModel>(
        "dataTime >= $0 && dataTime < $1",
        startSeconds,
        endSeconds
    ).sort("dataTime", Sort.ASCENDING).find().toList()
    val today = Calendar.getInstance()
    if (today.get(Calendar.YEAR) != year) {
        // Other years return the query result unchanged.
        return records
    }
    // Duplicates by dataTime keep the stored copy. The list is sorted again because today's
    // records are appended at the end.
    return (records + getTodayTrackData()).distinctBy(StepDataRealmModel::dataTime).sortedBy { it.dataTime }
}
