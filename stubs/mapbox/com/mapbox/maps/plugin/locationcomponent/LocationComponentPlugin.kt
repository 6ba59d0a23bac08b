// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.locationcomponent, not served):
// the location puck. It draws nothing; it keeps its settings and the provider it is given, and
// records the last location and bearing that provider reports.
package com.mapbox.maps.plugin.locationcomponent

import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.PuckBearing

interface LocationConsumer {
    fun onLocationUpdated(vararg location: Point)
    fun onBearingUpdated(vararg bearing: Double)
}

interface LocationProvider {
    fun registerLocationConsumer(locationConsumer: LocationConsumer)
    fun unRegisterLocationConsumer(locationConsumer: LocationConsumer)
}

class LocationComponentSettings {
    var enabled: Boolean = false
    var pulsingEnabled: Boolean = false
    var puckBearingEnabled: Boolean = false
    var puckBearing: PuckBearing = PuckBearing.HEADING
    var locationPuck: LocationPuck = LocationPuck2D()
}

class LocationComponentPlugin : Plugin {
    val settings = LocationComponentSettings()

    var locationProvider: LocationProvider? = null
        private set

    /** The last location and bearing the provider reported, null before the first. */
    var lastLocation: Point? = null
        private set
    var lastBearing: Double? = null
        private set

    private val consumer = object : LocationConsumer {
        override fun onLocationUpdated(vararg location: Point) {
            location.lastOrNull()?.let { lastLocation = it }
        }

        override fun onBearingUpdated(vararg bearing: Double) {
            bearing.lastOrNull()?.let { lastBearing = it }
        }
    }

    fun setLocationProvider(locationProvider: LocationProvider) {
        if (this.locationProvider === locationProvider) return
        this.locationProvider?.unRegisterLocationConsumer(consumer)
        this.locationProvider = locationProvider
        locationProvider.registerLocationConsumer(consumer)
    }

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
    }
}

val MapView.location: LocationComponentPlugin
    get() = getPlugin(Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID)!!
