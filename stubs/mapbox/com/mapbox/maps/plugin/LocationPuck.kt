// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin, not served): the location puck
// images, and where the puck's bearing comes from.
package com.mapbox.maps.plugin

import com.mapbox.maps.ImageHolder

sealed class LocationPuck

data class LocationPuck2D @JvmOverloads constructor(
    val topImage: ImageHolder? = null,
    val bearingImage: ImageHolder? = null,
    val shadowImage: ImageHolder? = null,
) : LocationPuck()

enum class PuckBearing {
    HEADING,
    COURSE,
}
