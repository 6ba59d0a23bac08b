// Stand-in for the Mapbox Maps SDK v11 style extension (not served): the icon-anchor values.
package com.mapbox.maps.extension.style.layers.properties.generated

class IconAnchor private constructor(val value: String) {
    override fun toString(): String = value

    companion object {
        @JvmField
        val BOTTOM = IconAnchor("bottom")
    }
}
