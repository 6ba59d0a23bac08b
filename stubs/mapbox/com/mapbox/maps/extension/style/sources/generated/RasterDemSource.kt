// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a raster DEM (elevation)
// source, as terrain uses. Keeps its url, tile size and max zoom.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.sources.Source

class RasterDemSource private constructor(builder: Builder) : Source(builder.sourceId) {

    init {
        properties.putAll(builder.values)
    }

    override fun getType(): String = "raster-dem"

    class Builder(val sourceId: String) {
        internal val values = LinkedHashMap<String, Value>()

        fun url(value: String): Builder = apply { values["url"] = Value(value) }

        fun tileSize(value: Long): Builder = apply { values["tileSize"] = Value(value) }

        fun maxzoom(value: Long): Builder = apply { values["maxzoom"] = Value(value) }

        fun build(): RasterDemSource = RasterDemSource(this)
    }
}

fun rasterDemSource(id: String, block: RasterDemSource.Builder.() -> Unit): RasterDemSource =
    RasterDemSource.Builder(id).apply(block).build()
