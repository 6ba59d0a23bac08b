/*
 * Collapses the panel only when in landscape and currently expanded, then reports the new state;
 * otherwise it does nothing.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState

private fun collapsePanelIfLandscape(
    isLandscape: Boolean,
    panelStateChanged: (PanelState) -> Unit,
    panelState: MutableState<PanelState>
){
    if (isLandscape && panelState.value == PanelState.EXPANDED) {
        panelState.value = PanelState.COLLAPSED
        panelStateChanged(panelState.value)
    }
}
