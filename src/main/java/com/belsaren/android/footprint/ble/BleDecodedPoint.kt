package com.belsaren.android.footprint.ble

/**
 * Immutable decoded point. equals, hashCode and toString all cover the same twelve fields.
 */
data class BleDecodedPoint(
    val seq: Int,
    val latitude: Double,
    val longitude: Double,
    val timestamp: Long,
    val altitude: Double,
    val speed: Float,
    val bearing: Float,
    val hAccuracy: Float,
    val vAccuracy: Float,
    val distance: Double,
    val isSignificant: Boolean,
    val consumedBytes: Int
)
