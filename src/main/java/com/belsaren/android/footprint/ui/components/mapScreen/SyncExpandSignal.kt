/*
 * Handles each new positive expand signal once. It stores the value, turns off the next animation,
 * and expands the panel if it is not already expanded, reporting the change through
 * panelStateChanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState

private suspend fun syncExpandSignal(
    expandSignal: Int,
    panelStateChanged: (PanelState) -> Unit,
    lastProcessedExpandSignal: MutableState<Int>,
    shouldAnimate: MutableState<Boolean>,
    panelState: MutableState<PanelState>
) {
    if (expandSignal > 0 && expandSignal != lastProcessedExpandSignal.value) {
        lastProcessedExpandSignal.value = expandSignal
        setBooleanState(shouldAnimate, false)
        if (panelState.value != PanelState.EXPANDED) {
            panelState.value = PanelState.EXPANDED
            panelStateChanged(panelState.value)
        }
    }
}
