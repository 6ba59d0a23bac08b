/*
 * Routes one callback to one of five writes into the single state it holds, chosen by kind. Kinds
 * 0 to 3 store a string, an animation's current value, layout bounds in the root, or a size's
 * height as a float. Any other kind reads the state as a float and shifts a graphics layer
 * horizontally. The argument must match the type its kind casts to, or the cast throws.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

/** Shared callback that dispatches on [kind] to one of several state updates. */
class RecorderActionFunction(
    val state: MutableState<*>,
    val kind: Int,
) : Function1<Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> (state as MutableState<Any?>).updateText(p1 as String)
        1 -> (state as MutableState<Any?>).updateCurrentFraction(p1 as Animatable<*, *>)
        2 -> (state as MutableState<Any?>).updateBoundsFromLayout(p1 as LayoutCoordinates)
        3 -> {
            (state as MutableState<Any?>).value = (p1 as IntSize).height.toFloat()
            Unit
        }
        else -> {
            val mutableState = state as MutableFloatState
            p1 as GraphicsLayerScope
            val pageWidthPx = p1.run { 300.dp.toPx() }
            // A fraction of 0.5 gives no shift. At density 2, 300.dp is 600px, so a fraction of
            // 0.75 shifts right by 0.25 × 600 = 150px.
            p1.translationX = (mutableState.floatValue - 0.5f) * pageWidthPx
            Unit
        }
    }
}

// 状态写入：文字、动画中的当前比例、布局在根中的边界
private fun MutableState<Any?>.updateText(text: String) {
    value = text
}

private fun MutableState<Any?>.updateCurrentFraction(animatable: Animatable<*, *>) {
    value = animatable.value
}

private fun MutableState<Any?>.updateBoundsFromLayout(coordinates: LayoutCoordinates) {
    value = coordinates.boundsInRoot()
}
