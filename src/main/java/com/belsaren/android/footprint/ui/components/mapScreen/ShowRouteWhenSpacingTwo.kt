package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState

/*
* spacing=2、未加载轨迹时显示路线
* */
internal fun showRouteWhenSpacingTwo(state: MapScreenState) {
    // spacing=2 且 hasRoute 为 false 时自动显示路线
    if (state.spacing.value == 2 && state.hasRoute.value == false) {
        // Only ever sets showRoute to true. Other cases leave it as it is.
        state.showRoute.value = true
    }
}
