/*
 * Sets the point animation only when the state is both expanded and hidden: follow mode with UI
 * enabled, scale mode otherwise.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState

suspend fun animationModeUpdater(state: MapScreenState){
    if (state.getExpanded() && state.getHidden())
        state.setAnimationType(
            if (state.getUiEnabled())
                TrackUtils.DrawPointAnimationType.FOLLOW_MODE
            else
                TrackUtils.DrawPointAnimationType.SCALE_MODE
        )
}
