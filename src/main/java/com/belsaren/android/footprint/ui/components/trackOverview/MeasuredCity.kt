/*
 * Bundles a city with its measured text layout, size, font and color, so its label can be placed
 * and drawn without measuring again.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

data class MeasuredCity(
    val city: CityItem,
    val width: Float,
    val height: Float,
    val fontSize: TextUnit,
    val fontWeight: FontWeight,
    val color: Color,
    val measuredText: TextLayoutResult
)
