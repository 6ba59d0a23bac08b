/*
 * When the state is both expanded and hidden, picks the follow animation if the UI is enabled and
 * the scale animation otherwise; in any other case it leaves the type unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState

fun resetAnimationMode(state: MapScreenState) {
    if (!state.expanded.value || !state.hidden.value) return
    state.animationType.value = if (state.uiEnabled.value) TrackUtils.DrawPointAnimationType.FOLLOW_MODE
    else TrackUtils.DrawPointAnimationType.SCALE_MODE
}
