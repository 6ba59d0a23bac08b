/*
 * Serves as the body of a Compose DisposableEffect that ties a map view to a lifecycle. It
 * registers a MapLifecycleObserver so the view gets lifecycle events, and it returns a result
 * whose dispose removes that same observer when the effect leaves composition or restarts.
 */
package com.belsaren.android.footprint.ui.components.favorite

import android.widget.FrameLayout
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.LifecycleOwner
import com.mapbox.maps.MapView
import com.tencent.tencentmap.mapsdk.maps.TextureMapView

// mode 0 binds a Tencent map view, any other mode a Mapbox map view
class LifecycleMapEffect(
    val lifecycleOwner: LifecycleOwner,
    val mapView: FrameLayout,
    val mode: Int
) : Function1<DisposableEffectScope, DisposableEffectResult> {

    /**
     * The observer gets this effect's mode, so the branch it takes matches the cast made here; a
     * view of the other kind fails the cast with ClassCastException.
     */
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        when (mode) {
            0 -> {
                val observer = MapLifecycleObserver(mapView as TextureMapView, 0)
                lifecycleOwner.lifecycle.addObserver(observer)
                return tencentMapDisposable(lifecycleOwner, observer)
            }
            else -> {
                val observer = MapLifecycleObserver(mapView as MapView, 1)
                lifecycleOwner.lifecycle.addObserver(observer)
                return mapboxMapDisposable(lifecycleOwner, observer)
            }
        }
    }
}

/**
 * Both disposables do the same removal, and each must receive the same observer instance that was
 * added so it is actually unregistered.
 */
private fun tencentMapDisposable(
    lifecycleOwner: LifecycleOwner,
    observer: MapLifecycleObserver
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}

private fun mapboxMapDisposable(
    lifecycleOwner: LifecycleOwner,
    observer: MapLifecycleObserver
): DisposableEffectResult {
    return object : DisposableEffectResult {
        override fun dispose() {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }
}
