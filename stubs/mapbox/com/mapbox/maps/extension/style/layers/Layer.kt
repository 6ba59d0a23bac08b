// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style, not
// served): a style layer. It keeps its properties; once added, the style reads them from here.
package com.mapbox.maps.extension.style.layers

import com.mapbox.bindgen.Value
import com.mapbox.maps.Style

abstract class Layer {
    abstract val layerId: String
    abstract val sourceId: String?
    abstract fun getType(): String

    internal val properties = LinkedHashMap<String, Value>()

    /** The style this layer was added to, null before that and after removal. */
    internal var style: Style? = null

    protected fun setProperty(name: String, value: Value) {
        properties[name] = value
    }
}
