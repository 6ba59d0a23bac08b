package com.belsaren.android.footprint.ui.components.trackOverview

/**
 * 自定义词云数据项
 * @property name 城市名称
 * @property weight 热门程度（用于计算字体大小）
 */
data class CityItem(
    val name: String,     // 城市名称
    val weight: Int       // 热门程度（用于计算字体大小）
)
