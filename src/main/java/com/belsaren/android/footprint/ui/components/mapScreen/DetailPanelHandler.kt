/*
 * Turns step records into map track points on a background dispatcher and then writes the result
 * into the shared MapScreenState. Each public method launches its own coroutine in the supplied
 * scope. The conversion runs inside withContext(Dispatchers.Default), and the state writes happen
 * only after it returns. Every method sets history and increments tickCount. Calls are not
 * serialized: two quick calls can finish in either order, and the later finisher's history wins.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel
import geo.TrackPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

class DetailPanelHandler(private val scope: CoroutineScope) {

    /**
     * Shows only the points that would survive a delete and clears the focused route point and
     * step detail, so no detail stays on screen for a step that may be removed.
     */
    fun onPreDeleteDataPoints(state: MapScreenState, remainingDataPoints: List<StepDataRealmModel>) {
        scope.launch {
            val tracks = withContext(Dispatchers.Default) {
                remainingDataPoints.map { step ->
                    TrackPoint.GeoPointFactory.fromLngLat(longitude = step.longitude, latitude = step.latitude)
                }
            }
            // These writes run after withContext has resumed on the scope's own dispatcher, not on
            // Dispatchers.Default.
            state.history.value = tracks
            state.routeInfo.value = null
            state.stepDetail.value = null
            state.tickCount.value = state.tickCount.value + 1
        }
    }

    /**
     * Rebuilds history from routeList. It does not restore routeInfo or stepDetail, so anything
     * cleared by onPreDeleteDataPoints stays cleared.
     */
    fun onCancelPreDelete(state: MapScreenState) {
        scope.launch {
            val tracks = withContext(Dispatchers.Default) {
                state.routeList.value.map { step ->
                    TrackPoint.GeoPointFactory.fromLngLat(longitude = step.longitude, latitude = step.latitude)
                }
            }
            state.history.value = tracks
            state.tickCount.value = state.tickCount.value + 1
        }
    }

    fun onDayDataChanged(state: MapScreenState, dayDataPoints: List<StepDataRealmModel>) {
        scope.launch {
            val tracks = withContext(Dispatchers.Default) {
                dayDataPoints.map { step ->
                    TrackPoint.GeoPointFactory.fromLngLat(longitude = step.longitude, latitude = step.latitude)
                }
            }
            state.history.value = tracks
            // Copies the points into a new ArrayList, so pathPoints and history hold separate list
            // objects with the same elements.
            state.pathPoints.value = ArrayList(tracks)
            val splitDistance = PrefsStore.sharedInstance.mapDrawLineDistanceFilter
            // Splits the track into segments using the preference distance, widened to Double.
            val routeSegments2 = splitByDistance(tracks, splitDistance.toDouble())
            state.routeSegments.value = routeSegments2
            state.pageIndex.value = state.pageIndex.value + 1
            state.tickCount.value = state.tickCount.value + 1
            state.routeInfo.value = null
            state.stepDetail.value = null
            // Empties the selected dataTime set that the step-tap action fills.
            state.zoomLock.value = emptySet()
            state.nextStep.value = null
        }
    }
}
