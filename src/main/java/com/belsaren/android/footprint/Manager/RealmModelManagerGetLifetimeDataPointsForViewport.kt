/*
 * Gathers lifetime track points for a map viewport by passing bounds, screen size and a cancel
 * check to loadLifetimeViewportBatches, then returns the collected list when the loader returns.
 */
package com.belsaren.android.footprint.Manager

import geo.TrackPoint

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
    // Filled only through the onBatchReady callback, so the points stay in the order the batches
    // arrive.
    val allPoints = mutableListOf<TrackPoint>()
    loadLifetimeViewportBatches(
        maxLat = maxLat,
        minLat = minLat,
        maxLng = maxLng,
        minLng = minLng,
        screenHeightPx = screenHeightPx,
        screenWidthPx = screenWidthPx,
        isCancelled = isCancelled,
        onBatchReady = { allPoints.addAll(it) },
        onCompletion = { lifetimeDataPointsForViewportBatchBody() }
    )
    return allPoints
}
