/*
 * Maps initialExpanded to EXPANDED or COLLAPSED. Only when that differs from the current state
 * does it switch, with animation turned off so the panel jumps.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState

private suspend fun updatePanelState(
    initialExpanded: Boolean,
    panelState: MutableState<PanelState>,
    shouldAnimate: MutableState<Boolean>
) {
    val newState = if (initialExpanded) PanelState.EXPANDED else PanelState.COLLAPSED
    if (panelState.value != newState) {
        setBooleanState(shouldAnimate, false)
        panelState.value = newState
    }
}
