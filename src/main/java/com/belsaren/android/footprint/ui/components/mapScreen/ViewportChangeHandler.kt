/*
 * Reacts to each map camera change by recording the camera angle and altitude and, when needed,
 * scheduling reloads of track and photo data for the visible bounds. Track reloading runs only
 * while the spacing state is 0 and depends on the loading strategy: full load does nothing here,
 * fast viewport loads at once or throttles, and normal viewport always defers. A reload is skipped
 * when the last loaded bounds and zoom still cover the view. Photo reloading runs separately when
 * the marker count is exactly 1, with its own coverage test.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.location.LocationDataRecorder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState
import kotlin.math.abs

class ViewportChangeHandler(
    val viewModel: MapScreenState,
    val coroutineScope: CoroutineScope,
    val locationDataRecorder: LocationDataRecorder
) : (Double, Double, Double, Double, Int, Int, Double, Double, Double) -> Unit {

    override fun invoke(
        west: Double,
        east: Double,
        south: Double,
        north: Double,
        spacing: Int,
        lifetime: Int,
        quality: Double,
        angle: Double,
        altitude: Double
    ) {
        // Angle and altitude land in panX and panY; the other camera values only feed the reload
        // decisions below.
        viewModel.panX.value = angle
        viewModel.panY.value = altitude

        if (viewModel.spacing.value == 0) {
            when (viewModel.loadingStrategy.value) {
                // No track reload is scheduled for this strategy.
                TrackUtils.LifetimeLoadingStrategy.FULL_LOAD -> {}
                TrackUtils.LifetimeLoadingStrategy.FAST_VIEWPORT -> {
                    // The last load still covers the view while the zoom barely changed
                    // and the centre stays within a quarter of the viewport.
                    val lastNearest = viewModel.loadedBounds.value
                    var covered = false
                    if (lastNearest != null) {
                        // Coarser zoom tolerates bigger jumps: at quality 4 a change under 2.0
                        // counts as the same zoom, while at 15 only a change under 0.5 does.
                        val zoomChangeThreshold = when {
                            quality <= 5.0 -> 2.0
                            quality >= 14.0 -> 0.5
                            else -> 1.0
                        }
                        val lastLoadedZoom = viewModel.loadedZoomLevel.value
                        // Example: quality 10 and last zoom 9.4 differ by 0.6, which is under 1.0,
                        // so the centre test runs. A null last zoom leaves covered false.
                        if (lastLoadedZoom != null && !(abs(quality - lastLoadedZoom) >= zoomChangeThreshold)) {
                            // Bounds are stored as (latitude pair, longitude pair). Example: view
                            // west 10, east 12 and last longitude centre 11.4 give offsetX 0.4 / 2
                            // = 0.2, within 0.25.
                            val lastCenterLon = (lastNearest.second.first + lastNearest.second.second) / 2.0
                            val lastCenterLat = (lastNearest.first.first + lastNearest.first.second) / 2.0
                            val offsetX = abs((west + east) / 2.0 - lastCenterLon) / (east - west)
                            val offsetY = abs((south + north) / 2.0 - lastCenterLat) / (north - south)
                            // Written as negations, so a NaN offset, from a zero-width view with
                            // an unchanged centre, counts as covered.
                            covered = !(offsetX > 0.25) && !(offsetY > 0.25)
                        }
                    }
                    if (!covered) {
                        val now = System.currentTimeMillis()
                        // Load at once at most every 250 ms, otherwise schedule a delayed load
                        if (now - viewModel.startMillis.value >= 250L) {
                            // The pending action is cleared and the previous job cancelled, so
                            // only the new load stays registered in the state.
                            viewModel.pendingViewportUpdate.value = null
                            viewModel.viewportLoadJob.value?.cancel(null)
                            // Bump the task id before launching, and hand the new value to the job.
                            viewModel.viewportTaskId.value = viewModel.viewportTaskId.value + 1L
                            val job = LifetimeTrackProcessor().executeViewportLoad(
                                viewModel, viewModel.viewportTaskId.value, south, north, west, east,
                                quality, spacing, lifetime, coroutineScope, locationDataRecorder
                            )
                            viewModel.viewportLoadJob.value = job
                            // startMillis marks the last immediate load; calls within 250 ms of it
                            // take the throttled branch.
                            viewModel.startMillis.value = now
                        } else {
                            viewModel.pendingViewportUpdate.value = null
                            // Only the newest action is kept in pendingViewportUpdate; each call
                            // replaces it and launches another throttled runner with a 250 ms
                            // argument.
                            val loadAction = ViewportLoadAction(
                                west, east, south, north,
                                spacing, lifetime, quality,
                                viewModel, coroutineScope, locationDataRecorder, 0
                            )
                            viewModel.pendingViewportUpdate.value = loadAction
                            coroutineScope.launch(
                                block = { LifetimeTrackProcessor().runThrottledUpdate(250L, viewModel, loadAction) }
                            )
                        }
                    }
                }
                // Uses the same coverage test as the fast strategy, but an uncovered view is never
                // loaded at once; it is always handed to the delayed runner.
                TrackUtils.LifetimeLoadingStrategy.NORMAL_VIEWPORT -> {
                    // The last load still covers the view while the zoom barely changed
                    // and the centre stays within a quarter of the viewport.
                    val lastNearest = viewModel.loadedBounds.value
                    var covered = false
                    if (lastNearest != null) {
                        val zoomChangeThreshold = when {
                            quality <= 5.0 -> 2.0
                            quality >= 14.0 -> 0.5
                            else -> 1.0
                        }
                        val lastLoadedZoom = viewModel.loadedZoomLevel.value
                        if (lastLoadedZoom != null && !(abs(quality - lastLoadedZoom) >= zoomChangeThreshold)) {
                            val lastCenterLon = (lastNearest.second.first + lastNearest.second.second) / 2.0
                            val lastCenterLat = (lastNearest.first.first + lastNearest.first.second) / 2.0
                            val offsetX = abs((west + east) / 2.0 - lastCenterLon) / (east - west)
                            val offsetY = abs((south + north) / 2.0 - lastCenterLat) / (north - south)
                            covered = !(offsetX > 0.25) && !(offsetY > 0.25)
                        }
                    }
                    if (!covered) {
                        viewModel.pendingViewportUpdate.value = null
                        val loadAction = ViewportLoadAction(
                            west, east, south, north,
                            spacing, lifetime, quality,
                            viewModel, coroutineScope, locationDataRecorder, 1
                        )
                        viewModel.pendingViewportUpdate.value = loadAction
                        coroutineScope.launch(
                            block = { LifetimeTrackProcessor().runDelayedUpdate(viewModel, loadAction) }
                        )
                    }
                }
            }
        }

        // Photo reloads are independent of the spacing and strategy checks above and run only when
        // markerCount is exactly 1.
        if (viewModel.markerCount.value == 1) {
            val loadedViewport = viewModel.photoLoadedBounds.value
            // With no photo bounds yet, the coverage test is skipped and a load is always
            // scheduled.
            if (loadedViewport != null) {
                // Skip while the centre stays within a quarter of the loaded viewport and the zoom barely changed
                val loadedCenterLon = (loadedViewport.second.first + loadedViewport.second.second) / 2.0
                val loadedCenterLat = (loadedViewport.first.first + loadedViewport.first.second) / 2.0
                val offsetX = abs((west + east) / 2.0 - loadedCenterLon) / (east - west)
                val offsetY = abs((south + north) / 2.0 - loadedCenterLat) / (north - south)
                val lastLoadedZoom = viewModel.loadedZoomLevel.value
                // Unlike the track test, the zoom threshold here is a fixed 0.5 and the zoom comes
                // from the track's loadedZoomLevel. A null zoom counts as changed, so loading
                // proceeds.
                val zoomChanged = lastLoadedZoom == null || abs(quality - lastLoadedZoom) >= 0.5
                if (!(offsetX > 0.25) && !(offsetY > 0.25) && !zoomChanged) {
                    // Returning ends the call; the photo block is the last step, so nothing else
                    // is skipped.
                    return
                }
            }
            // The new action replaces any pending one before its delayed runner is launched.
            viewModel.pendingPhotoUpdate.value = null
            val photoLoadAction = PhotoViewportLoadAction(
                west, east, south, north,
                spacing, lifetime,
                viewModel, coroutineScope
            )
            viewModel.pendingPhotoUpdate.value = photoLoadAction
            coroutineScope.launch(
                block = { LifetimeTrackProcessor().runPhotoDelayedUpdate(viewModel, photoLoadAction) }
            )
        }
    }
}
