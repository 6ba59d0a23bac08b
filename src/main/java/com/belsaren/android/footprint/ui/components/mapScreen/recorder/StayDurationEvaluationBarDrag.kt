package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Sets [interactiveProgress] from a horizontal drag gesture.
 * Consumes the change and clamps the fraction of the track width to [0, 1]. */
private suspend fun PointerInputScope.detectDragProgress(interactiveProgress: MutableFloatState) {
    detectHorizontalDragGestures { change, _ ->
        change.consume()
        // Uses the absolute pointer position rather than the drag delta, so the value jumps to
        // under the finger.
        interactiveProgress.floatValue = (change.position.x / size.width).coerceIn(0f, 1f)
    }
}
