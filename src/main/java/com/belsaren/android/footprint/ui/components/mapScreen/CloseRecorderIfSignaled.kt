/*
 * Collapses the expanded recorder when a positive close signal arrives.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.closeRecorderIfSignaled(
    closeRecorderSignal: Int,
    recorderExpanded: MutableState<Boolean>,
) {
    // A zero or negative signal changes nothing.
    if (closeRecorderSignal > 0 && recorderExpanded.value) {
        recorderExpanded.value = false
    }
}
