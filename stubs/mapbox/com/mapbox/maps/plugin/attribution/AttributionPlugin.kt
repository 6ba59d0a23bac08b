// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.attribution, not served): the map's
// attribution ornament, which only keeps whether it is shown.
package com.mapbox.maps.plugin.attribution

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class AttributionPlugin : Plugin {
    var enabled: Boolean = true
}

val MapView.attribution: AttributionPlugin
    get() = getPlugin(Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID)!!
