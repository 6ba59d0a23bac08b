/*
 * Connects the heading tracker to the map view's location component and draws it as a 2D puck with
 * a custom marker image that turns with the provider's heading.
 */
package com.belsaren.android.footprint.map.mapbox

import androidx.compose.runtime.MutableState
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin

internal suspend fun attachLocationPuck(
    mapView: MutableState<MapView?>,
    locationSource: HeadingLocationTracker,
    isImmersiveMode: Boolean
) {
    val view = mapView.value ?: return

    // The double-bang throws if this map view has no location component plugin.
    val tracking = view.getPlugin<LocationComponentPlugin>("MAPBOX_LOCATION_COMPONENT_PLUGIN_ID")!!
    tracking.setLocationProvider(locationSource)

    val image = createCurrentLocationMarkerBitmap(view.context)
    tracking.updateSettings {
        // The puck is hidden while in immersive mode
        enabled = !isImmersiveMode
        puckBearingEnabled = true
        puckBearing = PuckBearing.HEADING
        // Only the top image is set; the bearing and shadow images are left null.
        locationPuck = LocationPuck2D(ImageHolder.from(image), null, null)
    }
}
