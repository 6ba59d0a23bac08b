package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

// 记录已经确认放置成功的城市及其真实排版结果
data class PlacedCity(
    val city: CityItem,
    val rect: Rect,
    val fontSize: TextUnit,
    val fontWeight: FontWeight,
    val color: Color,
    val measuredText: TextLayoutResult
)
