package com.belsaren.android.footprint.ui.components.mapScreen

/** 停留点 */
data class StayPoint(
    val enterSec: Long,
    val leaveSec: Long,
    val centerLat: Double,
    val centerLng: Double,
    val address: String,
    val poiCategory: String
) {
    // 委托到主构造函数，地址与 POI 类别为空
    constructor(centerLat: Double, centerLng: Double, enterSec: Long, leaveSec: Long) : this(
        enterSec = enterSec, leaveSec = leaveSec,
        centerLat = centerLat, centerLng = centerLng,
        address = "", poiCategory = ""
    )
}
