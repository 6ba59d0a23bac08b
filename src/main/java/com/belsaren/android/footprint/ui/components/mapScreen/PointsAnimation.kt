/*
 * Counts an integer point total up from zero over 1.5 seconds, using the same easing and timing as
 * the distance counter.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

suspend fun animatePoints(points: Int, animatedPoints: MutableState<Int>) {
    val speed = points.toFloat()

    // Each frame is rounded before it is stored. For points = 10 the state moves through whole
    // numbers only and ends on 10.
    animate(
        initialValue = 0f,
        targetValue = speed,
        animationSpec = tween(
            durationMillis = 1500,
            delayMillis = 0,
            easing = FastOutSlowInEasing
        )
    ) { value, _ ->
        animatedPoints.value = value.roundToInt()
    }
}
