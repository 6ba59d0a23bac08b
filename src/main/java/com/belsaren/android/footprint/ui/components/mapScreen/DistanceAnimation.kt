/*
 * Counts a distance display up from zero to the target over 1.5 seconds, with an ease-out near the
 * end, by writing each frame into the caller's state.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun animateDistance(distance: Double, animatedDistance: MutableState<Double>) {
    // The animate overload used here takes Float, so very large or finely precise distances lose
    // digits at this step.
    val speed = distance.toFloat()

    animate(
        initialValue = 0f,
        targetValue = speed,
        animationSpec = tween(
            durationMillis = 1500,
            delayMillis = 0,
            easing = FastOutSlowInEasing
        )
    ) { value, _ ->
        animatedDistance.value = value.toDouble()
    }
}
