// Stand-in for the Mapbox Maps SDK v11 style extension (not served): the map projections.
package com.mapbox.maps.extension.style.layers.properties.generated

class ProjectionName private constructor(val value: String) {
    override fun toString(): String = value

    companion object {
        @JvmField
        val MERCATOR = ProjectionName("mercator")

        @JvmField
        val GLOBE = ProjectionName("globe")
    }
}
