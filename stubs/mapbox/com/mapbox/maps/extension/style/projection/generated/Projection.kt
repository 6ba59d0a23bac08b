// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a style's projection, which
// the style keeps.
package com.mapbox.maps.extension.style.projection.generated

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.properties.generated.ProjectionName

class Projection(val name: ProjectionName)

fun projection(name: ProjectionName): Projection = Projection(name)

fun Style.setProjection(projection: Projection) {
    this.projection = projection
}

/** The projection set on this style, null while none was set (the style's default, mercator). */
fun Style.getProjection(): Projection? = projection
