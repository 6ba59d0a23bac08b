package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color

// 数据项
data class TreeMapRect(
    val city: CityDataItem,
    val rect: Rect,
    val color: Color
)
