/*
 * Expands the collapsed recorder when a positive open signal arrives.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.openRecorderIfSignaled(
    openRecorderSignal: Int,
    recorderExpanded: MutableState<Boolean>,
) {
    // A zero or negative signal changes nothing.
    if (openRecorderSignal > 0 && !recorderExpanded.value) {
        recorderExpanded.value = true
    }
}
