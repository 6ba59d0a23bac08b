/*
 * Waits until the map's host view has been laid out with a nonzero width and height, then fits the
 * camera to the given points and detaches itself, so the fit runs only once.
 */
package com.belsaren.android.footprint.map.mapbox

import android.view.View
import com.mapbox.geojson.Point
import com.mapbox.maps.MapboxMap

class FitPointsOnLayoutListener(
    private val map: MapboxMap,
    private val pointsToFit: List<Point>,
    private val showTodayHomeCard: Boolean,
    private val mapViewPaddingBottom: Int
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View?,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // Fit the points once, as soon as the view has a real size
        if (v != null && v.width > 0 && v.height > 0) {
            // The listener is removed before fitting, so later layout passes do not refit the
            // camera.
            v.removeOnLayoutChangeListener(this)
            // The bottom padding passed on is the view's own bottom padding plus 400; for example,
            // 120 becomes 520.
            MapCameraHelper.fitPoints(
                map = map,
                points = pointsToFit,
                hasSheet = showTodayHomeCard,
                bottomBase = mapViewPaddingBottom + 400
            )
        }
    }
}
