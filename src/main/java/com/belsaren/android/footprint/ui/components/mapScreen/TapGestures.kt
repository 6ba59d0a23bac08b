/*
 * Reacts only to double taps on this pointer input, which reset yaw, pitch and zoom through
 * snapAndAnimate. The onDoubleTap callback is not a suspend context, so the reset runs in a
 * coroutine launched in the supplied scope. detectTapGestures keeps suspending for as long as the
 * pointer input is active.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PointerInputScope.tapGestures(
    coroutineScope: CoroutineScope,
    animYaw: Animatable<Float, AnimationVector1D>, animPitch: Animatable<Float, AnimationVector1D>, animZoom: Animatable<Float, AnimationVector1D>,
    yawDeg: MutableState<Float>, pitchDeg: MutableState<Float>, zoomScale: MutableState<Float>,
    initialYaw: Float, initialPitch: Float
) {
    detectTapGestures(
        onDoubleTap = {
            coroutineScope.launch {
                snapAndAnimate(
                    animYaw, animPitch, animZoom, yawDeg, pitchDeg, zoomScale,
                    initialYaw, initialPitch
                )
            }
        }
    )
}
