/*
 * Switches point drawing to free mode when a pinch-zoom gesture begins. The scale and scale-end
 * callbacks do nothing, so this listener never changes the mode back.
 */
package com.belsaren.android.footprint.map.mapbox

import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils
import com.mapbox.android.gestures.StandardScaleGestureDetector

class ScaleAnimationListener(private val onDrawPointAnimationTypeChanged: (TrackUtils.DrawPointAnimationType) -> Unit) {

    fun onScale(detector: StandardScaleGestureDetector) {
    }

    fun onScaleBegin(detector: StandardScaleGestureDetector) {
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
    }

    fun onScaleEnd(detector: StandardScaleGestureDetector) {
    }
}
