package com.belsaren.android.footprint.Manager

import model.TrackPoint

suspend fun RealmModelManager.getLifetimeDataPointsForViewportBody(
    taskId: Int,
    minLat: Double,
    maxLat: Double,
    minLng: Double,
    maxLng: Double,
    screenWidthPx: Int,
    screenHeightPx: Int,
    isCancelled: () -> Boolean
): List<TrackPoint> {
    val allPoints = mutableListOf<TrackPoint>()
    // Each batch from the loader is appended in arrival order, so callers receive one combined
    // list instead of batches.
    getLifetimeDataPointsForViewportBatch(
        minLat,
        maxLat,
        minLng,
        maxLng,
        screenWidthPx,
        screenHeightPx,
        onBatch = { allPoints.addAll(it) },
        backgroundBody = { },
        isCancelled = isCancelled
    )
    return allPoints
}
