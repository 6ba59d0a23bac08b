package com.belsaren.android.footprint.ui.components.trackOverview

/**
 * 城市数据项
 * @property name 城市名称
 * @property visitCount 访问次数
 */
data class CityDataItem(
    val name: String,     // 城市名称
    val visitCount: Int   // 访问次数
)
