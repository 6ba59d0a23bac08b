/*
 * Forwards Android lifecycle events to a map view so that it starts, stops and releases along with
 * its owner.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tencent.tencentmap.mapsdk.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TextureMapView

// mode 0 forwards events to a Tencent map view, any other mode to a Mapbox map view
class MapLifecycleObserver(val mapView: FrameLayout, val mode: Int) : LifecycleEventObserver {

    override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
        // Tencent views get start, resume, pause, stop and destroy; ON_CREATE and ON_ANY are
        // ignored.
        when (mode) {
            0 -> {
                // The cast throws ClassCastException unless the view is a TextureMapView, so mode
                // must match the kind of view passed in.
                val tencentMapView: MapView = mapView as TextureMapView
                when (event) {
                    Lifecycle.Event.ON_RESUME -> tencentMapView.onResume()
                    Lifecycle.Event.ON_PAUSE -> tencentMapView.onPause()
                    Lifecycle.Event.ON_START -> tencentMapView.onStart()
                    Lifecycle.Event.ON_STOP -> tencentMapView.onStop()
                    Lifecycle.Event.ON_DESTROY -> tencentMapView.onDestroy()
                    else -> {}
                }
            }
            else -> {
                val mapboxMapView = mapView as com.mapbox.maps.MapView
                // Mapbox views get only start, stop and destroy; resume and pause fall through to
                // the empty branch.
                when (event) {
                    Lifecycle.Event.ON_START -> mapboxMapView.onStart()
                    Lifecycle.Event.ON_STOP -> mapboxMapView.onStop()
                    Lifecycle.Event.ON_DESTROY -> mapboxMapView.onDestroy()
                    else -> {}
                }
            }
        }
    }
}
