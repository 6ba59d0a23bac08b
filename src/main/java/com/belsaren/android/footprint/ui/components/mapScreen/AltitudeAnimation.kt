/*
 * Tweens the caller's altitude state from the value it holds now to a new maximum over 1.5
 * seconds, writing each frame back so readers recompose.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState

suspend fun animateAltitude(maxAltitude: Double, animatedAltitude: MutableState<Double>) {
    // Starting from the current value rather than zero lets a repeat call continue from wherever
    // the last one stopped.
    val speed = animatedAltitude.value.toFloat()

    animate(
        initialValue = speed,
        targetValue = maxAltitude.toFloat(),
        animationSpec = tween(
            durationMillis = 1500,
            delayMillis = 0,
            easing = FastOutSlowInEasing
        )
    ) { value, _ ->
        animatedAltitude.value = value.toDouble()
    }
}
