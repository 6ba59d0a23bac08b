package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * HourPoint: 每小时的快照点（位置 + 海拔）
 */
data class HourPoint(
    val timeSec: Long,
    val lat: Double,
    val lng: Double,
    val altitude: Double
)
