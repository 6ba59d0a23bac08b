/*
 * Overwrites the interactive state with progress, replacing any value stored there before.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

import androidx.compose.runtime.MutableFloatState

/** Copies [progress] into [interactiveProgress]. */
internal fun syncInteractiveProgress(progress: Float, interactiveProgress: MutableFloatState) {
    interactiveProgress.floatValue = progress
}
