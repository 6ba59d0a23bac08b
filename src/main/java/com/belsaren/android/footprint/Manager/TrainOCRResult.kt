package com.belsaren.android.footprint.Manager

/**
 * 车票识别结果
 */
data class TrainOCRResult(
    var dateStr: String? = null,
    var timeStr: String? = null,
    var trainNumber: String? = null,
    var startStation: String? = null,
    var endStation: String? = null
)
