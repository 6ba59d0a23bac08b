package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.ui.graphics.Color

/** A horizontal band from [startX] to [endX] drawn as hatching in [color]. */
data class HatchSegment(
    val startX: Float,
    val endX: Float,
    val color: Color,
)
