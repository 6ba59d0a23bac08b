// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.gestures, not served): the map's
// gesture listeners and settings. The MapView feeds it its touches: a tap reports the coordinate
// under the finger to the click listeners, a long press to the long-click listeners, and a drag
// pans the camera between the move listeners' begin and end.
package com.mapbox.maps.plugin.gestures

import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.android.gestures.StandardScaleGestureDetector
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.Plugin

fun interface OnMapClickListener {
    fun onMapClick(point: Point): Boolean
}

fun interface OnMapLongClickListener {
    fun onMapLongClick(point: Point): Boolean
}

interface OnMoveListener {
    fun onMoveBegin(detector: MoveGestureDetector)
    fun onMove(detector: MoveGestureDetector): Boolean
    fun onMoveEnd(detector: MoveGestureDetector)
}

interface OnScaleListener {
    fun onScaleBegin(detector: StandardScaleGestureDetector)
    fun onScale(detector: StandardScaleGestureDetector)
    fun onScaleEnd(detector: StandardScaleGestureDetector)
}

class GesturesPlugin internal constructor(private val moveDetector: MoveGestureDetector) : Plugin {
    /** False keeps the camera still while the map is dragged. */
    var scrollEnabled: Boolean = true

    private val clickListeners = ArrayList<OnMapClickListener>()
    private val longClickListeners = ArrayList<OnMapLongClickListener>()
    private val moveListeners = ArrayList<OnMoveListener>()
    private val scaleListeners = ArrayList<OnScaleListener>()

    fun addOnMapClickListener(listener: OnMapClickListener) { clickListeners.add(listener) }
    fun removeOnMapClickListener(listener: OnMapClickListener) { clickListeners.remove(listener) }
    fun addOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.add(listener) }
    fun removeOnMapLongClickListener(listener: OnMapLongClickListener) { longClickListeners.remove(listener) }
    fun addOnMoveListener(listener: OnMoveListener) { moveListeners.add(listener) }
    fun removeOnMoveListener(listener: OnMoveListener) { moveListeners.remove(listener) }
    fun addOnScaleListener(listener: OnScaleListener) { scaleListeners.add(listener) }
    fun removeOnScaleListener(listener: OnScaleListener) { scaleListeners.remove(listener) }

    /** Listeners are asked newest first; one that returns true ends the click. */
    internal fun dispatchClick(point: Point) {
        clickListeners.asReversed().toList().any { it.onMapClick(point) }
    }

    internal fun dispatchLongClick(point: Point) {
        longClickListeners.asReversed().toList().any { it.onMapLongClick(point) }
    }

    internal fun dispatchMoveBegin() = moveListeners.toList().forEach { it.onMoveBegin(moveDetector) }

    /** True when a listener consumed the move, which then leaves the camera where it is. */
    internal fun dispatchMove(): Boolean = moveListeners.toList().map { it.onMove(moveDetector) }.any { it }

    internal fun dispatchMoveEnd() = moveListeners.toList().forEach { it.onMoveEnd(moveDetector) }
}

val MapView.gestures: GesturesPlugin
    get() = getPlugin(Plugin.MAPBOX_GESTURES_PLUGIN_ID)!!

fun MapboxMap.addOnMapClickListener(listener: OnMapClickListener) = gestures.addOnMapClickListener(listener)

fun MapboxMap.removeOnMapClickListener(listener: OnMapClickListener) = gestures.removeOnMapClickListener(listener)

fun MapboxMap.addOnMoveListener(listener: OnMoveListener) = gestures.addOnMoveListener(listener)

fun MapboxMap.removeOnMoveListener(listener: OnMoveListener) = gestures.removeOnMoveListener(listener)

fun MapboxMap.addOnScaleListener(listener: OnScaleListener) = gestures.addOnScaleListener(listener)

fun MapboxMap.removeOnScaleListener(listener: OnScaleListener) = gestures.removeOnScaleListener(listener)
