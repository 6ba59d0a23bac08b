/*
 * Turns Tencent map gestures into track-view actions. onDoubleTap, onFling, onScroll,
 * onTwoFingerMoveAgainst, and an onUp more than 10 px from its onDown each switch the point
 * animation to FREE_MODE. A single tap is posted to the Handler with a 300 ms delay and cancelled
 * if another tap follows; the shared lastTapTime and pendingTapRunnable holders carry this state
 * between callbacks. When the delayed tap runs, it either picks a step data point or reports an
 * empty-area click, reading each State's value at that moment so it sees the latest selection,
 * filter and callbacks.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.graphics.Point
import android.os.Handler
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * lastTapTime and pendingTapRunnable are mutable holders supplied by the caller. This object reads
 * and writes their element fields, so the tap timing survives beyond any single callback.
 */
class TencentMapGestureHandler(
    private val lastTapTime: Ref.LongRef,
    private val pendingTapRunnable: Ref.ObjectRef<Runnable?>,
    private val onDrawPointAnimationTypeChanged: (TrackUtils.DrawPointAnimationType) -> Unit,
    private val handler: Handler,
    private val showRecorderMarkers: Boolean,
    private val map: TencentMap,
    private val context: Context,
    private val currentOnEmptyAreaClick: State<() -> Unit>,
    private val currentSelectedDataPointInfo: State<StepDataRealmModel?>,
    private val currentShowDetailPanel: State<Boolean>,
    private val currentOriginalDayDataPoints: State<List<StepDataRealmModel>>,
    private val currentOnDetailTrackPointClick: State<(StepDataRealmModel) -> Unit>,
    private val currentSelectedFilter: State<Int>,
    private val currentShowLineOrPoints: State<Boolean>,
    private val currentOnSingleStepDataPointClick: State<(StepDataRealmModel) -> Unit>,
    private val touchDownX: MutableState<Float>,
    private val touchDownY: MutableState<Float>,
    private val cameraPositionOnDown: MutableState<CameraPosition?>
) : TencentMapGestureListener {

    /**
     * Stamps the tap time and cancels any pending single-tap runnable, so the first tap of a
     * double tap never selects a point. It returns false, unlike onSingleTap.
     */
    override fun onDoubleTap(x: Float, y: Float): Boolean {
        lastTapTime.element = System.currentTimeMillis()
        pendingTapRunnable.element?.let { handler.removeCallbacks(it) }
        pendingTapRunnable.element = null
        println("TencentMapGesture: onDoubleTap, switching to FREE_MODE")
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
        return false
    }

    /**
     * Stores the touch-down position that onUp uses to measure movement. It also keeps the camera
     * position at touch-down in cameraPositionOnDown.
     */
    override fun onDown(x: Float, y: Float): Boolean {
        println("TencentMapGesture: onDown at ($x, $y)")
        touchDownX.value = x
        touchDownY.value = y
        cameraPositionOnDown.value = map.cameraPosition
        return false
    }

    override fun onFling(x: Float, y: Float): Boolean {
        println("TencentMapGesture: onFling, switching to FREE_MODE")
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
        return false
    }

    override fun onLongPress(x: Float, y: Float): Boolean {
        return false
    }

    override fun onMapStable() {
    }

    override fun onMapStableBy(event: CameraPosition.Trigger?) {
    }

    override fun onScroll(x: Float, y: Float): Boolean {
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
        return false
    }

    override fun onSingleTap(x: Float, y: Float): Boolean {
        val now = System.currentTimeMillis()
        // For example, with taps at 1000 ms and then 1200 ms, the gap is 200 < 300, so the second
        // tap counts as a double tap. Because lastTapTime is updated on every tap, a run of taps
        // each less than 300 ms apart keeps being treated as double taps.
        val isDoubleTap = now - lastTapTime.element < 300
        lastTapTime.element = now
        pendingTapRunnable.element?.let { handler.removeCallbacks(it) }
        pendingTapRunnable.element = null
        // The runnable from the earlier tap was cancelled just above, so neither tap of the pair
        // selects anything.
        if (isDoubleTap) return true
        // Handled after a delay so that a second tap can still cancel it as a double tap.
        val runnable = Runnable {
            pendingTapRunnable.element = null
            // When recorder markers are shown, the runnable does nothing beyond clearing the
            // pending reference.
            if (!showRecorderMarkers) {
                val camera = map.cameraPosition
                // A null camera position counts as zoom 0, so the tap falls into the empty-area
                // branch.
                val zoom = camera?.zoom ?: 0f
                if (zoom <= 12f) {
                    println("TencentMapGesture: zoom $zoom <= 12, ignore point selection")
                    currentOnEmptyAreaClick.value.invoke()
                } else {
                    val density = context.resources.displayMetrics.density
                    // The tap is shifted up by 10 dp before hit testing. At density 3, offsetPx is
                    // 30, so a tap at (500, 800) is tested at (500, 770).
                    val offsetPx = (10 * density).toInt()
                    val screenPoint = Point(x.toInt(), (y.toInt() - offsetPx))
                    val projection = map.projection
                    val latLng = projection?.fromScreenLocation(screenPoint)
                    if (latLng != null) {
                        // Screen points 40px below and to the right give the hit tolerance in degrees.
                        val projection = map.projection
                        val latLngBelow = projection?.fromScreenLocation(Point(screenPoint.x, screenPoint.y + 40))
                        val rightProjection = map.projection
                        val latLngRight = rightProjection?.fromScreenLocation(Point(screenPoint.x + 40, screenPoint.y))
                        // Both the tap position and the two tolerance probes go through gcjToWgs,
                        // so that they match the coordinates stored in the step data points.
                        val wgsFromGcj = CoordinateConverter.gcjToWgs(latLng.longitude, latLng.latitude)
                        val wgsLng = wgsFromGcj.first.toDouble()
                        val wgsLat = wgsFromGcj.second.toDouble()
                        // If the projection returns nothing for the probe point, the tolerance
                        // falls back to a fixed 0.001 degrees. The longitude tolerance below does
                        // the same.
                        val latTolerance = if (latLngBelow != null) {
                            val wgsBelow = CoordinateConverter.gcjToWgs(latLngBelow.longitude, latLngBelow.latitude)
                            abs(wgsBelow.second - wgsLat).toDouble()
                        } else {
                            0.001
                        }
                        val lngTolerance =
                            if (latLngRight != null) {
                                val wgsRight = CoordinateConverter.gcjToWgs(latLngRight.longitude, latLngRight.latitude)
                                abs(wgsRight.first - wgsLng).toDouble()
                            } else {
                                0.001
                            }
                        // The value is -1 when nothing is selected; the cycling logic further down
                        // only acts on times greater than 0.
                        val currentSelectedTime = currentSelectedDataPointInfo.value?.dataTime ?: -1L
                        // With the detail panel open, the day's nearest point wins if
                        // haversineDistance puts it within 2000 m. Otherwise filter 0
                        // decides the path, as it does when the panel is closed.
                        val showPoints = if (currentShowDetailPanel.value && currentOriginalDayDataPoints.value.isNotEmpty()) {
                            // This is a linear scan over all of the day's points that keeps the
                            // smallest distance found. When distances are equal, the earlier point
                            // in the list wins, because the comparison is strict.
                            var nearest: StepDataRealmModel? = null
                            var nearestDist = Double.MAX_VALUE
                            currentOriginalDayDataPoints.value.forEach { point ->
                                val dist = haversineDistance(
                                    wgsLat,
                                    wgsLng,
                                    point.latitude,
                                    point.longitude
                                )
                                if (dist < nearestDist) {
                                    nearestDist = dist
                                    nearest = point
                                }
                            }
                            // A match returns at once, so neither handleSingleTap nor the local hit
                            // test runs.
                            nearest?.let { point ->
                                if (nearestDist <= 2000.0) {
                                    currentOnDetailTrackPointClick.value.invoke(point)
                                    return@Runnable
                                }
                            }
                            0 == currentSelectedFilter.value
                        } else {
                            0 == currentSelectedFilter.value
                        }
                        // In this case the delegated handler does all the work, and the local hit
                        // test below is skipped.
                        if (showPoints) {
                            // handleSingleTap gets the tap position, both tolerances and the
                            // current selection time, and receives both the point and empty-area
                            // callbacks.
                            CoroutineScope(Dispatchers.Main).launch {
                                handleSingleTap(
                                    context,
                                    wgsLat,
                                    wgsLng,
                                    latTolerance,
                                    lngTolerance,
                                    currentSelectedTime,
                                    currentOnSingleStepDataPointClick,
                                    currentOnEmptyAreaClick
                                )
                            }
                            return@Runnable
                        }
                        // Local hit testing only applies in points mode, which is when
                        // currentShowLineOrPoints is false.
                        val isShowingPoints = !currentShowLineOrPoints.value
                        if (isShowingPoints && currentOriginalDayDataPoints.value.isNotEmpty()) {
                            // Points inside the tolerance ellipse, nearest first.
                            val hitPoints = currentOriginalDayDataPoints.value.mapNotNull { point ->
                                val dLat = (point.latitude - wgsLat) / latTolerance
                                val dLng = (point.longitude - wgsLng) / lngTolerance
                                val dist = (dLat * dLat) + (dLng * dLng)
                                if (dist <= 1.0) Pair(point, dist) else null
                            }.sortedBy { it.second }.map { it.first }
                            if (hitPoints.isNotEmpty()) {
                                // Repeated taps cycle through overlapping points.
                                val selected = if (currentSelectedTime > 0 && hitPoints.size > 1) {
                                    val index = hitPoints.indexOfFirst { it.dataTime == currentSelectedTime }
                                    if (index >= 0) {
                                        hitPoints[(index + 1) % hitPoints.size]
                                    } else {
                                        // If the current selection is not among the hits, the
                                        // nearest hit is chosen.
                                        hitPoints.first()
                                    }
                                } else {
                                    hitPoints.first()
                                }
                                println("TencentMapGesture: onSingleTap custom mode matched point in points mode")
                                currentOnSingleStepDataPointClick.value.invoke(selected)
                                return@Runnable
                            }
                        }
                        // This is reached when points mode is off, when the day has no points, or
                        // when no point lies inside the ellipse.
                        println("TencentMapGesture: onSingleTap custom mode (showingPoints=$isShowingPoints) no point matched, trigger empty click")
                        currentOnEmptyAreaClick.value.invoke()
                    }
                }
            }
        }
        pendingTapRunnable.element = runnable
        // The delay matches the 300 ms double-tap window, so a second tap within that window
        // arrives before the runnable fires and cancels it.
        handler.postDelayed(runnable, 300)
        // The tap is reported as consumed whether or not a selection follows later.
        return true
    }

    override fun onTwoFingerMoveAgainst(status: TencentMapGestureListener.TwoFingerMoveAgainstStatus?, cameraPosition: CameraPosition?): Boolean {
        onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
        return false
    }

    override fun onUp(x: Float, y: Float): Boolean {
        println("TencentMapGesture: onUp at ($x, $y)")
        val dx = x - touchDownX.value
        val dy = y - touchDownY.value
        // For example, a down at (100, 100) and an up at (106, 108) give a distance of exactly 10.
        // That is not more than 10, so the animation type is left unchanged.
        val moveDistance = sqrt((dx * dx + dy * dy).toDouble()).toFloat()
        val hasMove = moveDistance > 10f
        if (hasMove) {
            onDrawPointAnimationTypeChanged(TrackUtils.DrawPointAnimationType.FREE_MODE)
        }
        return false
    }
}
