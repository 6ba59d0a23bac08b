package com.belsaren.android.footprint.ui.components.trackOverview

/**
 * 城市卡片数据项
 */
data class CityCardDisplayItem(
    val cityName: String,
    val spotsCount: Int,
    val isFromPhoto: Boolean
)
