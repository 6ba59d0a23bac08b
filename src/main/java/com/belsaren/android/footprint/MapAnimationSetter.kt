/*
 * Applies a value to a shared animation-type state. Type 0 casts the value to Boolean and passes
 * it with the state to runOnStartOrResult, and any other type stores it directly.
 */
package com.belsaren.android.footprint

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils

import kotlin.Unit
import kotlin.jvm.functions.Function1

class MapAnimationSetter(
    @JvmField val state: MutableState<TrackUtils.DrawPointAnimationType>,
    @JvmField val type: Int
) : Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        when (type) {
            0 -> {
                return runOnStartOrResult(state, value as Boolean)
            }
            else -> {
                // The cast throws when the value is null or of another type, and in that case the
                // state is left unchanged.
                state.value = value as TrackUtils.DrawPointAnimationType
                return Unit
            }
        }
    }
}
