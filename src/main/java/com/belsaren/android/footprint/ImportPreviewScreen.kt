/*
 * Shows a trip preview on a Tencent map: the route or saved points drawn over the day's recorded
 * points, with a card below that acts on them. A single LaunchedEffect calls loadImportPreview,
 * which fills the point lists and raises the two version counters. The two drawing effects are
 * keyed on the map and on one counter each, so they wait until the map exists and then redraw
 * whenever the loader bumps a counter. The card shares points, overwrite and isLoading with this
 * screen, so its work can drive the same spinner. The map view is created in the AndroidView
 * factory and destroyed when the screen leaves composition.
 */
package com.belsaren.android.footprint

import android.graphics.Color as AndroidColor
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.map.tencent.fitCamera
import com.belsaren.android.footprint.model.StepDataRealmModel
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import geo.TrackPoint
import theme.AccentColor

/**
 * Preview of a train trip on the (Tencent) map: the route to import, or the saved points of a
 * history record, over that day's recorded points in grey; the card below confirms or deletes.
 * Points are WGS-84 and are converted to the map's GCJ-02 for drawing.
 */
@Composable
fun importPreviewScreen(
    isHistory: Boolean,
    importId: String?,
    startLatLng: LatLng,
    endLatLng: LatLng,
    startStationName: String,
    endStationName: String,
    startTime: Long,
    endTime: Long,
    onBackClickListener: () -> Unit
) {
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()
    // The realm is fetched once and kept across recompositions, and the same instance is passed to
    // the loader and the card.
    val realm = remember { RealmModelManager.getInstance(context).realm }
    val points = remember { mutableStateOf<List<StepDataRealmModel>>(emptyList()) }
    val trackPoints = remember { mutableStateOf<List<TrackPoint>>(emptyList()) }
    // The route effect is keyed on this counter, not on the list, so it redraws only when the
    // number (or the map) changes.
    val drawVersion = remember { mutableStateOf(0) }
    val backgroundPoints = remember { mutableStateOf<List<TrackPoint>>(emptyList()) }
    // This counter triggers the grey background line in the same way, independently of the route.
    val backgroundDrawVersion = remember { mutableStateOf(0) }
    val isLoading = remember { mutableStateOf(false) }
    val overwrite = remember { mutableStateOf(false) }
    // This stays null until the AndroidView factory runs, and both drawing effects return early
    // until then. Setting it reruns them because it is one of their keys.
    val tencentMap = remember { mutableStateOf<TencentMap?>(null) }
    val mapView = remember { mutableStateOf<TextureMapView?>(null) }
    // The drawn polylines are held so that each redraw can remove the previous one first.
    val routeLine = remember { mutableStateOf<Polyline?>(null) }
    val backgroundLine = remember { mutableStateOf<Polyline?>(null) }

    // With a Unit key the load runs once each time the screen enters composition, not on
    // recomposition.
    LaunchedEffect(Unit) {
        loadImportPreview(
            isHistory, importId, realm, startLatLng, endLatLng, startTime, endTime, points,
            trackPoints, drawVersion, isLoading, context, backgroundPoints, backgroundDrawVersion
        )
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The factory runs once, so one TextureMapView and one TencentMap serve the whole
            // screen. onStart is called as soon as the view is created.
            AndroidView(
                factory = { ctx ->
                    TextureMapView(ctx).also { view ->
                        view.onStart()
                        mapView.value = view
                        tencentMap.value = view.map
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            )
            // The card gets the same state holders and realm as the loader, so changes it makes to
            // points or isLoading show here directly.
            ImportPreviewCard(
                startStationName, endStationName, isHistory, points, overwrite, coroutineScope,
                importId, context, realm, onBackClickListener, startTime, endTime, isLoading
            )
        }
        // The spinner is placed in the outer Box, so it sits centred over both the map and the
        // card.
        if (isLoading.value) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = AccentColor)
        }
    }

    // The day's recorded points, drawn once they are loaded, under the route.
    LaunchedEffect(tencentMap.value, backgroundDrawVersion.value) {
        val map = tencentMap.value ?: return@LaunchedEffect
        // Removing the old line first keeps the reruns from stacking a new polyline on top of the
        // last.
        backgroundLine.value?.remove()
        backgroundLine.value = null
        val latLngs = backgroundPoints.value.map { toMapLatLng(it) }
        // A polyline needs two points, so an empty or one-point background draws nothing.
        if (latLngs.size >= 2) {
            backgroundLine.value = map.addPolyline(
                PolylineOptions().addAll(latLngs).color(AndroidColor.parseColor("#BDBDBD")).width(6f).alpha(0.6f).zIndex(1)
            )
        }
    }

    // The route (or the saved points), redrawn each time the loader hands over a new list, and the
    // camera fitted to it.
    LaunchedEffect(tencentMap.value, drawVersion.value) {
        // The same early return as above, so the route waits for the map.
        val map = tencentMap.value ?: return@LaunchedEffect
        routeLine.value?.remove()
        routeLine.value = null
        // Each point is converted to the map's coordinate system before drawing.
        val latLngs = trackPoints.value.map { toMapLatLng(it) }
        // zIndex 2 against the background's 1 keeps the blue route above the grey line.
        if (latLngs.size >= 2) {
            routeLine.value = map.addPolyline(
                PolylineOptions().addAll(latLngs).color(AndroidColor.parseColor("#2196F3")).width(10f).zIndex(2)
            )
        }
        // The camera is refitted without animation on every rerun, with the top padding (200)
        // larger than the other two (100).
        fitCamera(map, latLngs, animate = false, topPadding = 200, norPadding = 100, lifePadding = 100)
    }

    DisposableEffect(Unit) {
        onDispose {
            // Destroying the view on dispose pairs with the onStart in the factory. Clearing the
            // reference stops any later use of the destroyed view.
            mapView.value?.onDestroy()
            mapView.value = null
        }
    }
}

private fun toMapLatLng(point: TrackPoint): LatLng {
    // The converter takes and returns longitude first, while LatLng takes latitude first, so the
    // pair is swapped here.
    val (lng, lat) = CoordinateConverter.toMapCoordinates(point.longitude, point.latitude)
    return LatLng(lat, lng)
}
