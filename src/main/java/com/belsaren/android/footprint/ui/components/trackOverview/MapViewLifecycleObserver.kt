/*
 * Passes host lifecycle events to the MapView held in a Compose state, so the map starts, stops
 * and is destroyed together with its owner.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.mapbox.maps.MapView

/**
 * 地图视图生命周期观察者
 */
class MapViewLifecycleObserver(
    private val mapViewState: MutableState<MapView?>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The view is read when each event arrives, so a view assigned after registration still
        // gets events. A null view and every other event, such as ON_RESUME or ON_PAUSE, are
        // ignored.
        when (event) {
            Lifecycle.Event.ON_START -> mapViewState.value?.onStart()
            Lifecycle.Event.ON_STOP -> mapViewState.value?.onStop()
            Lifecycle.Event.ON_DESTROY -> mapViewState.value?.onDestroy()
            else -> {}
        }
    }
}
