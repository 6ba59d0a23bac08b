/*
 * Serves as one adapter for a future resolver, a snapshot completion and a camera change, reading
 * its untyped owner, listener and payload fields differently in each. Each entry casts them to its
 * own types, so an instance suits only the callback its fields were built for; in the others the
 * casts throw ClassCastException.
 */
package com.google.ar.imp.apibindings

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.belsaren.android.footprint.map.mapbox.MapboxMapContentUpdateTerrainLambda
import com.belsaren.android.footprint.map.mapbox.StyleLoadedListener
import com.mapbox.bindgen.Expected
import com.mapbox.maps.CameraChanged
import com.mapbox.maps.CameraChangedCallback
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.SnapshotCompleteCallback
import com.mapbox.maps.SnapshotOverlayCallback
import com.mapbox.maps.SnapshotResultCallback
import com.mapbox.maps.Snapshotter
import geo.GeoBounds
import geo.TrackPoint

class MapCallbackAdapter(
    val owner: Any,
    val listener: Any,
    val payload: Any?,
) :
    CallbackToFutureAdapter.Resolver<Any>,
    CameraChangedCallback,
    SnapshotCompleteCallback {
    /**
     * Delegates to ImpressApiImpl.c; its return value becomes the future's debug tag.
     */
    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any>): Any? {
        return ImpressApiImpl.c(owner as ImpressApiImpl, listener as TextureSampler, payload as String, completer)
    }

    override fun run(expected: Expected<*, *>) {
        Snapshotter.b(
            owner as Snapshotter,
            listener as SnapshotResultCallback,
            payload as SnapshotOverlayCallback?,
            expected,
        )
    }

    /**
     * Reports the visible region and camera values to the six-argument listener, then asks for the
     * style so the terrain update runs with this camera state.
     */
    override fun run(cameraChangedEventData: CameraChanged) {
        val mapView = owner as MapView
        val cameraState = mapView.getMapboxMap().getCameraState()
        val mapboxMap = mapView.getMapboxMap()
        // Rebuilds camera options from the current state to get the coordinate bounds the view
        // shows.
        val bounds = mapboxMap.coordinateBoundsForCamera(CameraOptions.Builder()
            .center(cameraState.center)
            .zoom(cameraState.zoom)
            .bearing(cameraState.bearing)
            .pitch(cameraState.pitch)
            .build())

        (listener as Function6<Any?, Any?, Any?, Any?, Any?, Any?, Any?>).invoke(
            GeoBounds(TrackPoint(bounds.southwest.longitude(),bounds.southwest.latitude()),
                TrackPoint(bounds.northeast.longitude(),bounds.northeast.latitude())),
            mapView.width, mapView.height,
            cameraState.zoom,
            cameraState.bearing,
            cameraState.pitch)

        val lambda = payload as MapboxMapContentUpdateTerrainLambda
        mapView.mapboxMap.getStyle(StyleLoadedListener(1, lambda, cameraState))
    }

}
