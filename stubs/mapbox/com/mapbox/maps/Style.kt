// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): a loaded
// style. No renderer: it keeps its URI and what the app adds (sources, layers with their
// properties, images, terrain) so the app's style code runs and a test can read it back.
package com.mapbox.maps

import android.graphics.Bitmap
import com.mapbox.bindgen.Expected
import com.mapbox.bindgen.None
import com.mapbox.bindgen.Value
import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.projection.generated.Projection
import com.mapbox.maps.extension.style.sources.Source

class Style internal constructor(private val styleUri: String) {

    internal val sources = LinkedHashMap<String, Source>()

    /** Bottom to top, as drawn. */
    internal val layers = ArrayList<Layer>()
    private val images = HashMap<String, Image>()
    private var terrain: Value = Value.nullValue()

    /** Set through the projection extension; null keeps the default (mercator). */
    internal var projection: Projection? = null

    fun getStyleURI(): String = styleUri

    fun isStyleLoaded(): Boolean = true

    val styleLayers: List<StyleObjectInfo>
        get() = layers.map { StyleObjectInfo(it.layerId, it.getType()) }

    val styleSources: List<StyleObjectInfo>
        get() = sources.values.map { StyleObjectInfo(it.sourceId, it.getType()) }

    fun styleLayerExists(layerId: String): Boolean = layers.any { it.layerId == layerId }

    fun styleSourceExists(sourceId: String): Boolean = sources.containsKey(sourceId)

    fun removeStyleLayer(layerId: String): Expected<String, None> {
        val layer = layers.firstOrNull { it.layerId == layerId }
            ?: return Expected.error("Layer $layerId is not in style")
        layers.remove(layer)
        layer.style = null
        return Expected.value(None.getInstance())
    }

    fun removeStyleSource(sourceId: String): Expected<String, None> {
        val source = sources[sourceId] ?: return Expected.error("Source $sourceId is not in style")
        if (layers.any { it.sourceId == sourceId }) {
            return Expected.error("Source $sourceId is in use, cannot remove")
        }
        sources.remove(sourceId)
        source.style = null
        return Expected.value(None.getInstance())
    }

    fun getStyleLayerProperty(layerId: String, property: String): StylePropertyValue {
        val layer = layers.firstOrNull { it.layerId == layerId }
        val value = when {
            layer == null -> null
            property == "source" -> layer.sourceId?.let { Value(it) }
            property == "type" -> Value(layer.getType())
            else -> layer.properties[property]
        }
        return propertyValue(value)
    }

    fun setStyleLayerProperty(layerId: String, property: String, value: Value): Expected<String, None> {
        val layer = layers.firstOrNull { it.layerId == layerId }
            ?: return Expected.error("Layer $layerId is not in style")
        layer.properties[property] = value
        return Expected.value(None.getInstance())
    }

    fun getStyleSourceProperty(sourceId: String, property: String): StylePropertyValue {
        val source = sources[sourceId]
        val value = when {
            source == null -> null
            property == "type" -> Value(source.getType())
            else -> source.properties[property]
        }
        return propertyValue(value)
    }

    fun getStyleImage(imageId: String): Image? = images[imageId]

    fun addImage(imageId: String, bitmap: Bitmap): Expected<String, None> {
        images[imageId] = Image(bitmap)
        return Expected.value(None.getInstance())
    }

    /** Sets the terrain (a map holding at least "source"), or removes it with a null Value. */
    fun setStyleTerrain(properties: Value): Expected<String, None> {
        terrain = properties
        return Expected.value(None.getInstance())
    }

    fun getStyleTerrainProperty(property: String): StylePropertyValue =
        propertyValue((terrain.contents as? Map<*, *>)?.get(property) as? Value)

    private fun propertyValue(value: Value?): StylePropertyValue = when {
        value == null -> StylePropertyValue(Value.nullValue(), StylePropertyValueKind.UNDEFINED)
        value.contents is List<*> -> StylePropertyValue(value, StylePropertyValueKind.EXPRESSION)
        else -> StylePropertyValue(value, StylePropertyValueKind.CONSTANT)
    }

    /** Adds a source; a source id may be used once. */
    internal fun addSourceObject(source: Source) {
        if (sources.containsKey(source.sourceId)) {
            throw MapboxStyleException("Add source failed: Source ${source.sourceId} already exists")
        }
        sources[source.sourceId] = source
        source.style = this
    }

    /** Adds a layer on top, or just below the layer named [below], which must exist. */
    internal fun addLayerObject(layer: Layer, below: String?) {
        if (styleLayerExists(layer.layerId)) {
            throw MapboxStyleException("Add layer failed: Layer ${layer.layerId} already exists")
        }
        val index = if (below == null) {
            layers.size
        } else {
            layers.indexOfFirst { it.layerId == below }.takeIf { it >= 0 }
                ?: throw MapboxStyleException("Add layer failed: Layer $below is not in style")
        }
        layers.add(index, layer)
        layer.style = this
    }

    fun interface OnStyleLoaded {
        fun onStyleLoaded(style: Style)
    }

    companion object {
        const val STANDARD = "mapbox://styles/mapbox/standard"
        const val MAPBOX_STREETS = "mapbox://styles/mapbox/streets-v12"
    }
}
