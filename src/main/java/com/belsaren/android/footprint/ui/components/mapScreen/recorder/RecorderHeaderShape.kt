/*
 * A rectangle outline whose bottom edge reaches 64.dp below the measured height, so whatever uses
 * this shape covers an area taller than its layout bounds.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

/**
 * Custom shape for Recorder header.
 * Extends the bottom by a fixed 64.dp height.
 */
class RecorderHeaderShape : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        // Converted with the current density; at density 2.0 this is 128 px, which is added to
        // size.height below.
        val statusBarOverlapPx = with(density) { 64.dp.toPx() }
        
        return Outline.Rectangle(
            Rect(
                left = 0f,
                top = 0f,
                right = size.width,
                bottom = size.height + statusBarOverlapPx
            )
        )
    }
}
