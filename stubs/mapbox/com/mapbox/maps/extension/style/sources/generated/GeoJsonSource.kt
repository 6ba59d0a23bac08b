// Stand-in for the Mapbox Maps SDK v11 style extension (not served): a GeoJSON source. It keeps
// the GeoJSON it is given; `data` reads it back as JSON.
package com.mapbox.maps.extension.style.sources.generated

import com.mapbox.bindgen.Value
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.GeoJson
import com.mapbox.maps.extension.style.sources.Source

class GeoJsonSource private constructor(builder: Builder) : Source(builder.sourceId) {

    init {
        builder.geoJson?.let { setData(it) }
    }

    override fun getType(): String = "geojson"

    /** The source's GeoJSON as a JSON string, null until data is set. */
    val data: String?
        get() = (properties["data"]?.contents as? String)

    fun feature(value: Feature, dataId: String = ""): GeoJsonSource = apply { setData(value) }

    fun featureCollection(value: FeatureCollection, dataId: String = ""): GeoJsonSource = apply { setData(value) }

    private fun setData(geoJson: GeoJson) {
        setProperty("data", Value(geoJson.toJson()))
    }

    class Builder(val sourceId: String) {
        internal var geoJson: GeoJson? = null

        fun feature(value: Feature, dataId: String = ""): Builder = apply { geoJson = value }

        fun featureCollection(value: FeatureCollection, dataId: String = ""): Builder = apply { geoJson = value }

        fun build(): GeoJsonSource = GeoJsonSource(this)
    }
}

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit = {}): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
