package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputScope

/** Sets [interactiveProgress] from a tap offset on the slider track,
 * as a fraction of the track width clamped to [0, 1]. */
private suspend fun PointerInputScope.detectTapProgress(interactiveProgress: MutableFloatState) {
    // A tap 150 px into a 300 px wide track gives 0.5. Taps past either end clamp to 0 or 1.
    detectTapGestures { offset ->
        interactiveProgress.floatValue = (offset.x / size.width).coerceIn(0f, 1f)
    }
}
