/*
 * A stateless holder for two nested enums that name track-loading and point-drawing modes.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

class TrackUtils {

    enum class LifetimeLoadingStrategy {
        FULL_LOAD, FAST_VIEWPORT, NORMAL_VIEWPORT
    }

    enum class DrawPointAnimationType {
        FREE_MODE, FOLLOW_MODE, SCALE_MODE
    }
}
