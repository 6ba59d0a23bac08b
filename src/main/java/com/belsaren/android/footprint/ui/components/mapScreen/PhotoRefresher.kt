/*
 * Chooses how photo markers load from the total photo count in Realm. With 1000 or more it sets
 * markerCount to 1 and clears any loaded points and bounds. Otherwise it sets markerCount to 0 and
 * loads every photo point at once.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState
import com.belsaren.android.footprint.data.TrackDataProvider
import com.belsaren.android.footprint.model.PhotoDataRealmModel
import io.realm.kotlin.ext.query
import geo.TrackPoint

suspend fun photoRefresher(
    trackDataProvider: TrackDataProvider,
    state: MapScreenState,
){
    // TRUEPREDICATE matches every row, so this counts all stored photos.
    val countAll = trackDataProvider.realmManager.realm.query<PhotoDataRealmModel>("TRUEPREDICATE").count().find()
    println("MapScreen: Photo refresh triggered (Trigger=${state.getSelectedIndex()}). Count: $countAll")
    
    if (countAll >= 1000) {
        state.markerCount.value = 1
        println("MapScreen: Photo count >= 100, using Viewport Load")
        // Clears only when something is loaded, so repeated calls leave the already-empty state
        // alone.
        if (state.photoPoints.value.isNotEmpty()) {
            state.photoPoints.value = emptyList()
            state.photoLoadedBounds.value = null
        }
    } else {
        // 小于1000张直接全部加载
        state.markerCount.value = 0
        val allPoints = trackDataProvider.realmManager.getAllPhotoPointsSimple()
        println("MapScreen: Loaded ${allPoints.size} photo points (Full Load)")
        // TrackPoint takes longitude first, then latitude.
        state.photoPoints.value = allPoints.map { TrackPoint(it.longitude, it.latitude) }
    }
}
