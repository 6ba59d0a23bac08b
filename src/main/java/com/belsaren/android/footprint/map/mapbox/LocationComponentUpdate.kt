/*
 * Turns on the Mapbox location component with a custom puck once a location is known. When the
 * location is null, the component is left as it was. Otherwise the provider is set and the
 * settings are reapplied on every call, with a freshly built marker bitmap each time.
 */
package com.belsaren.android.footprint.map.mapbox

import android.location.Location
import androidx.compose.runtime.MutableState
import com.mapbox.maps.ImageHolder
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.PuckBearing
import com.mapbox.maps.plugin.locationcomponent.LocationProvider
import com.mapbox.maps.plugin.locationcomponent.location

/** 定位状态变化时应用 Mapbox 位置组件与自定义定位点。 */
@Suppress("UNUSED_PARAMETER")
internal suspend fun locationComponentUpdate(
    currentLocation: Location?,
    mapView: MutableState<MapView?>,
    locationSource: LocationProvider,
) {
    val mv = mapView.value ?: return
    if (currentLocation != null) {
        val locComp = mv.location
        locComp.setLocationProvider(locationSource)

        val marker = createCurrentLocationMarkerBitmap(mv.context)
        locComp.updateSettings {
            enabled = true
            pulsingEnabled = false
            puckBearingEnabled = true
            puckBearing = PuckBearing.HEADING
            locationPuck = LocationPuck2D(topImage = ImageHolder.from(marker))
        }
    }
}
