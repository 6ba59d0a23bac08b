// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.scalebar, not served): the map's
// scalebar ornament, which only keeps whether it is shown.
package com.mapbox.maps.plugin.scalebar

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class ScaleBarPlugin : Plugin {
    var enabled: Boolean = true
}

val MapView.scalebar: ScaleBarPlugin
    get() = getPlugin(Plugin.MAPBOX_SCALEBAR_PLUGIN_ID)!!
