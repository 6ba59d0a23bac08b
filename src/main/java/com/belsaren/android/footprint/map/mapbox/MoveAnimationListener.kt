/*
 * Switches point drawing to free mode as soon as a drag gesture on the map begins; onMove and
 * onMoveEnd change nothing.
 */
package com.belsaren.android.footprint.map.mapbox

import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils
import com.mapbox.android.gestures.MoveGestureDetector

class MoveAnimationListener(private val onDrawPointAnimationTypeChanged: (TrackUtils.DrawPointAnimationType) -> Unit){
    fun onMoveBegin(detector: MoveGestureDetector) {
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
    }

    fun onMove(detector: MoveGestureDetector): Boolean
    {
        return false
    }

    fun onMoveEnd(detector: MoveGestureDetector) {

    }
}
