package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableFloatState

/** A route that RegionOutlineGlobeView can be given; the track overview gives it none. */
class RouteSegment

/**
 * Run when the view's routes change: where the caller holds the angle, the view's own angle takes
 * it, so the globe turns on from there.
 */
fun syncRotation(routes: List<RouteSegment>, rotation: Float?, onRotationChange: ((Float) -> Unit)?, internalRotation: MutableFloatState) {
    if (rotation != null) internalRotation.floatValue = rotation
}
