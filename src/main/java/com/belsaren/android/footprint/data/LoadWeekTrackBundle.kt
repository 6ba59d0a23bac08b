/*
 * Loads last week by taking the bounds from getLastWeekRange and passing them to
 * loadCustomRangeTrackBundle, which does the grouping and adds today's data.
 */
package com.belsaren.android.footprint.data

import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider.CustomRangeTrackResult

/**
 * 按周范围加载，内部复用自定义范围的轨迹加载。
 */
suspend fun TrackDataProvider.loadWeekTrackBundle(): CustomRangeTrackResult {
    val range = RealmModelManager.getLastWeekRange()
    return loadCustomRangeTrackBundle(range.first, range.second)
}
