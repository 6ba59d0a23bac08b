/*
 * Maps an integer action id to one update of MapScreenState, so a single Function1 class can serve
 * as many different callbacks. The id is fixed at construction, and invoke picks a branch, casts
 * the untyped value to that branch's expected type and writes it. Ids 0 to 5 hand off to
 * MapScreenLambdas. The other ids write state fields directly, and id 6 also writes a preference.
 * Any id not listed falls into the final branch.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.graphics.Bitmap
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.belsaren.android.footprint.ui.components.mapScreen.TrackUtils.DrawPointAnimationType
import geo.TrackPoint
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

class StateUpdateAction(
    private val state: MapScreenState,
    private val actionId: Int
) : Function1<Any?, Unit> {
    /**
     * Each cast is unchecked at compile time. A value of the wrong type, or null where a non-null
     * type is expected, makes invoke throw. List casts check only that the value is a List, not
     * what its elements are.
     */
    override fun invoke(value: Any?) {
        when (actionId) {
            0 -> MapScreenLambdas.onStepTapped(state, value as StepDataRealmModel)
            1 -> MapScreenLambdas.onRouteSegmentsChanged(state, value as List<*>)
            2 -> MapScreenLambdas.onStepLongPressed(state, value as StepDataRealmModel)
            3 -> MapScreenLambdas.onPageChanged(state, value as Int)
            4 -> MapScreenLambdas.onEntriesChanged(state, value as List<TrackPoint>)
            5 -> MapScreenLambdas.onLockToggled(state, value as Boolean)
            6 -> {
                val newValue = value as Boolean
                state.centered.value = newValue
                // Stores the same flag in both the screen state and the persisted preference, so
                // the choice survives beyond this state object.
                PrefsStore.sharedInstance.showLineOrPoints = newValue
            }
            7 -> {
                val panelState = value as PanelState
                // These local names refer to the busy and sheetExpanded fields. When collapsed,
                // sheetExpanded becomes false while busy and hasRoute become true. In any other
                // panel state, sheetExpanded becomes true, busy becomes false and spacing is set
                // to 2.
                val mMapLoaded = state.busy
                val mTrackPointsAdded = state.sheetExpanded
                if (panelState == PanelState.COLLAPSED) {
                    mTrackPointsAdded.value = false
                    state.hasRoute.value = true
                    mMapLoaded.value = true
                } else {
                    mTrackPointsAdded.value = true
                    mMapLoaded.value = false
                    state.spacing.value = 2
                }
            }
            8 -> state.spacing.value = value as Int
            9 -> {
                val enabled = value as Boolean
                state.compact.value = enabled
                state.visible.value = enabled
                // Only disabling resets the frame count and center and clears both messages.
                // Enabling leaves those values unchanged.
                if (!enabled) {
                    state.frameCount.value = 0
                    state.centerLat.value = 0.0
                    state.centerLon.value = 0.0
                    state.errorMessage.value = null
                    state.statusMessage.value = null
                }
            }
            10 -> state.overlayItems.value = value as List<Any>
            11 -> state.entries.value = value as List<TrackPoint>
            12 -> {
                val time = value as Long
                // Takes the day range containing the time. Its first value goes to lastTapTime and
                // its second to lastFixTime. The timeRange mode is forced to DAY.
                val desiredRange = dateRangeForMode(time, MapLayerModel.DAY)
                state.timeRange.value = MapLayerModel.DAY
                state.lastTapTime.value = desiredRange.first
                state.lastFixTime.value = desiredRange.second
                state.spacing.value = 1
                state.frameCount.value = 0
                state.errorMessage.value = null
                state.statusMessage.value = null
            }
            13 -> state.alpha.value = value as Float
            14 -> {
                state.animationType.value = value as DrawPointAnimationType
            }
            15 -> {
                state.lastError.value = value as Bitmap
                state.sensorReady.value = true
            }
            16 -> state.tileSize.value = value as Int
            17 -> state.showCompass.value = value as Boolean
            18 -> state.metric.value = value as Boolean
            19 -> state.satellite.value = value as Boolean
            20 -> state.latitude.value = value as Double
            21 -> state.longitude.value = value as Double
            22 -> state.maxZoom.value = value as Int
            23 -> state.tileUrl.value = value as String
            24 -> state.mapStyleUrl.value = value as String
            25 -> state.minZoom.value = value as Int
            26 -> {
                val step = value as StepDataRealmModel
                val multiSelect = state.hasTrack.value
                val zoomLock = state.zoomLock
                // With hasTrack true, a tap toggles the step's dataTime in the set. For example,
                // with {10, 20}, tapping step 20 gives {10}, and tapping step 30 gives {10, 20,
                // 30}.
                if (multiSelect) {
                    val ids = if (zoomLock.value.contains(step.dataTime)) {
                        zoomLock.value - step.dataTime
                    } else {
                        zoomLock.value + step.dataTime
                    }
                    zoomLock.value = ids
                    // Rebuilds the selected steps in routeList order. Every step whose dataTime is
                    // in the set is included, so steps that share a dataTime are all selected
                    // together.
                    val nearby = java.util.ArrayList<StepDataRealmModel>()
                    for (candidate in state.routeList.value) {
                        if (ids.contains(candidate.dataTime)) nearby.add(candidate)
                    }
                    state.nearbySteps.value = nearby
                    // In multi-select mode, the focused step follows the tapped step's selection
                    if (ids.contains(step.dataTime)) {
                        state.routeInfo.value = TrackPoint.GeoPointFactory.fromLngLat(longitude = step.longitude, latitude = step.latitude)
                        state.stepDetail.value = step
                        state.nextStep.value = step
                    } else {
                        state.routeInfo.value = null
                        state.stepDetail.value = null
                        state.nextStep.value = null
                    }
                } else {
                    // Single-select mode: focus the tapped step and select only it
                    state.routeInfo.value = TrackPoint.GeoPointFactory.fromLngLat(longitude = step.longitude, latitude = step.latitude)
                    state.stepDetail.value = step
                    state.nextStep.value = step
                    // Replaces the whole set, so any earlier multi-selection collapses to this one
                    // step.
                    zoomLock.value = setOf(step.dataTime)
                }
            }
            27 -> state.offline.value = value as Boolean
            28 -> state.sessionToken.value = value as String
            else -> {
                // Ids outside 0 to 28, negative ones included, arrive here, and the value must be
                // a Long or the cast throws.
                value as Long
                val preview = state.focusStep.value as StepDataRealmModel?
                state.previewStep.value = preview
                state.shouldRetry.value = true
                state.keepScreenOn.value = true
                state.locked.value = false
                state.selectedPoint.value = null
                state.routeInfo.value = null
                state.stepDetail.value = null
                state.animationType.value = DrawPointAnimationType.SCALE_MODE
                // nextStep changes only when focusStep is non-null, so a null focus keeps the
                // previous nextStep, while previewStep is set to null.
                if (preview != null) state.nextStep.value = preview
                state.clusterEnabled.value = true
            }
        }
    }
}
