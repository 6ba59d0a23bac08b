/*
 * Two suspend loaders feed the point info panel. One reverse-geocodes a point into a name and
 * detail pair, and the other loads the point's whole local day and finds it in that list.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.content.Context
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import com.belsaren.android.footprint.model.StepDataRealmModel
import kotlinx.datetime.Instant
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 点信息面板的地址：（名称, 详细地址）。名称优先取附近 POI（或用户自定义地点），没有时用城市+区县；
 * 反查失败时两者为空。
 */
internal suspend fun loadStepDataAddress(context: Context, model: StepDataRealmModel): Pair<String, String> {
    val info = TencentGeoManager.getInstance(context).reverseGeoWithPoi(model.latitude, model.longitude)
        ?: return Pair("", "")
    val a = info.address
    // A non-empty POI name wins; otherwise city and district are joined with no separator.
    val name = info.poiName.ifEmpty { a.city + a.district }
    val detail = a.address.ifEmpty { a.province + a.city + a.district + a.street + a.streetNumber }
    return Pair(name, detail)
}

/** 点所在那一天的全部点（按时间排序）及该点在其中的位置（找不到时为 0） */
internal suspend fun loadDayStepData(context: Context, model: StepDataRealmModel): Pair<List<StepDataRealmModel>, Int> {
    // The day is worked out in the device's time zone at the moment of the call.
    val date = Instant.fromEpochSeconds(model.dataTime).toLocalDateTime(TimeZone.currentSystemDefault()).date
    val list = TrackDataProvider.getInstance(context)
        .getDayTrackData(date.year, date.monthNumber, date.dayOfMonth)
        .sortedBy { it.dataTime }
    // Points are matched by exact dataTime, so when several points share a timestamp, the first
    // one in sorted order is returned.
    val position = list.indexOfFirst { it.dataTime == model.dataTime }.coerceAtLeast(0)
    return Pair(list, position)
}
