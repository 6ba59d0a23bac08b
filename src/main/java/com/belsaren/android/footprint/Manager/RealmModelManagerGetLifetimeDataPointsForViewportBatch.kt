package com.belsaren.android.footprint.Manager

// No-op callback passed to the batch loader.
suspend fun lifetimeDataPointsForViewportBatchBody() {
}
