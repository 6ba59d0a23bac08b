/*
 * Suspends for as long as the pointerInput block lives and passes each vertical drag to an empty
 * callback.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectRunningVerticalDrag() {
    // Vertical drags are detected but intentionally ignored
    detectVerticalDragGestures { change, dragAmount ->

    }
}
