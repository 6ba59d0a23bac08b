// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.compass, not served): the map's
// compass ornament, which only keeps whether it is shown.
package com.mapbox.maps.plugin.compass

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class CompassPlugin : Plugin {
    var enabled: Boolean = true
}

val MapView.compass: CompassPlugin
    get() = getPlugin(Plugin.MAPBOX_COMPASS_PLUGIN_ID)!!
