package com.belsaren.android.footprint.ui.components.trackOverview

import geo.TrackPoint

/**
 * 标记已访问与照片经过的经纬格子。
 * 遍历地图点，根据轨迹点与照片城市坐标计算对应格子 ID，
 * 更新每个点的 isVisited 与 isPhotoVisited 标志。
 */
internal fun markVisitedPoints(
    trackPoints: List<TrackPoint>,
    photoCities: List<TrackPoint>,
    points: List<GlobePoint>
) {
    // Keys are compared by equality, so a point only matches when Pair(gridX, gridY) equals the value
    // ButtonRow.grid returned for a coordinate.
    val visitedSet = HashSet<Pair<Int, Int>>()
    for (tp in trackPoints) {
        visitedSet.add(ButtonRow.grid(tp.longitude, tp.latitude))
    }
    val photoSet = HashSet<Pair<Int, Int>>()
    for (pc in photoCities) {
        photoSet.add(ButtonRow.grid(pc.longitude, pc.latitude))
    }
    for (point in points) {
        val key = Pair(point.gridX, point.gridY)
        // Both flags are overwritten on every call, so empty inputs leave every point false.
        point.isVisited = visitedSet.contains(key)
        point.isPhotoVisited = photoSet.contains(key)
    }
}
