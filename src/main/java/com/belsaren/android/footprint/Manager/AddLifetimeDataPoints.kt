package com.belsaren.android.footprint.Manager

import geo.TrackPoint

/**
 * 向 allPoints 中添加新数据
 * @param allPoints 收集数据点的列表
 * @param list 需要添加的数据点列表
 */
fun addLifetimeDataPoints(allPoints: MutableList<TrackPoint>, list: List<TrackPoint>) {
    // Appends in order and keeps duplicates; allPoints is changed in place.
    allPoints.addAll(list)
}
