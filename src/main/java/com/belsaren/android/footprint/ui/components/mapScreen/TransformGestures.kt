/*
 * Turns pinch and drag gestures into view changes. A pinch multiplies zoom, clamped to 0.5..3.5. A
 * horizontal drag adds 0.45° of yaw per pixel with no bound.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.transformGestures(
    zoomScale: MutableState<Float>,
    yawDeg: MutableState<Float>,
    pitchDeg: MutableState<Float>,
) {
    detectTransformGestures { _, pan, zoom, _ ->
        if (zoom != 1f) zoomScale.value = (zoomScale.value * zoom).coerceIn(0.5f, 3.5f)
        if (pan != Offset.Zero) {
            yawDeg.value = yawDeg.value + pan.x * 0.45f
            // Dragging up 100 px gives pan.y = −100, which raises pitch by 35°. Pitch is then
            // clamped to 15..75.
            pitchDeg.value = (pitchDeg.value - pan.y * 0.35f).coerceIn(15f, 75f)
        }
    }
}
