/*
 * Dispatches one incoming value per call to a fixed handler chosen at construction, so one class
 * stands in for many small Compose callbacks that share a single MutableState. Most cases delegate
 * to helper objects. The rest write the argument, or something derived from it, straight into the
 * state.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.unit.IntSize

// Single-argument callbacks that each update one Compose state; caseIndex selects the callback.
class MapStateUpdater(
    val state: MutableState<Any?>,
    val caseIndex: Int,
) : (Any?) -> Any? {

    /**
     * Each case casts p1 to the type its handler needs, so pairing an index with the wrong kind of
     * argument throws ClassCastException rather than being ignored.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseIndex) {
            0 -> return ConfigPanel15Item10.updateValue(p1 as Float, state)
            1 -> return ConfigPanel15Item11.updateValue(p1 as Float, state)
            2 -> return ConfigPanel15Item8.updateValue(p1 as Float, state)
            3 -> return ConfigPanel15Item9.updateValue(p1 as Float, state)
            4 -> return MapContentView19Panel4.applyPanelAlpha(state, p1 as GraphicsLayerScope)
            5 -> return MapContentView19Panel4Offset.applyPanelAlpha(state, p1 as Offset)
            6 -> return ShareDialogMapWithElevationCard2.captureSizeChange(state, p1 as IntSize)
            7 -> return ShareDialogMapWithElevationCard2.captureSize(state, p1 as IntSize)
            8 -> return Trajectory3DVisualViewGesture1.onAnimationUpdate(state, p1 as Animatable<*, *>)
            9 -> return Trajectory3DVisualViewGesture2.onAnimationUpdate(state, p1 as Animatable<*, *>)
            10 -> return Trajectory3DVisualViewGesture3.onAnimationUpdate(state, p1 as Animatable<*, *>)
            11 -> {
                val coordinates = p1 as LayoutCoordinates
                // Stores the measured width in pixels as an Int, taken from the layout size.
                state.value = coordinates.size.width
                return Unit
            }
            12 -> {
                val scope = p1 as ContentDrawScope
                // Draws the content only while the state holds true; the cast also requires the
                // state to hold a Boolean.
                if (state.value as Boolean) {
                    scope.drawContent()
                }
                return Unit
            }
            13 -> {
                val s = p1 as String
                state.value = s
                return Unit
            }
            16, 19 -> {
                val u = p1 as MapScreenOption
                state.value = u
                return Unit
            }
            else -> {
                // Reached for 14, 15, 17, 18 and every other unlisted index, all of which must be
                // given LayoutCoordinates; it stores the node's bounds relative to the root layout
                // as a Rect.
                val coordinates = p1 as LayoutCoordinates
                val rect: Rect = coordinates.boundsInRoot()
                state.value = rect
                return Unit
            }
        }
    }
}
