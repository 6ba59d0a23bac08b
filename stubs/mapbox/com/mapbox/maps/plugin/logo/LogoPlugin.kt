// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.logo, not served): the map's
// logo ornament, which only keeps whether it is shown.
package com.mapbox.maps.plugin.logo

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class LogoPlugin : Plugin {
    var enabled: Boolean = true
}

val MapView.logo: LogoPlugin
    get() = getPlugin(Plugin.MAPBOX_LOGO_PLUGIN_ID)!!
