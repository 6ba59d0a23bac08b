/*
 * Supplies three layer and draw behaviours through one function object, picked by the branch value
 * fixed at construction: a tooltip shadow, offscreen compositing and an edge fade mask. Each call
 * casts its argument to the scope that branch expects, so passing the wrong scope throws
 * ClassCastException.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.unit.dp
import androidx.compose.ui.graphics.drawscope.ContentDrawScope

class GraphicsLayerDrawFunction(val branch:Int):(Any)->Any?{
    override fun invoke(p1: Any): Any? {
        return when(branch){
            0 -> applyTooltipShadow(p1 as GraphicsLayerScope)
            1 -> {
                (p1 as GraphicsLayerScope).compositingStrategy = CompositingStrategy.Offscreen
                Unit
            }
            2 -> {
                val scope = p1 as ContentDrawScope
                // Content must be drawn before the mask, because DstIn keeps the already drawn
                // pixels scaled by the gradient alpha: zero at both edges and full from 30% to 70%
                // of the width.
                scope.drawContent()
                // Fade the drawn content out towards the left and right edges
                scope.drawRect(
                    brush = Brush.horizontalGradient(
                        0f to Color.Transparent,
                        0.3f to Color.Black,
                        0.7f to Color.Black,
                        1f to Color.Transparent
                    ),
                    blendMode = BlendMode.DstIn
                )
                Unit
            }
            else -> p1 as Int
        }
    }
}

/** 小时图提示框的阴影：圆角 8dp，阴影高度 6dp，不裁切 */
private fun applyTooltipShadow(scope: GraphicsLayerScope) {
    // GraphicsLayerScope is a Density, so with(scope) turns 6.dp into pixels for the current
    // screen density.
    scope.shadowElevation = with(scope) { 6.dp.toPx() }
    scope.shape = RoundedCornerShape(8.dp)
    scope.clip = false
}
