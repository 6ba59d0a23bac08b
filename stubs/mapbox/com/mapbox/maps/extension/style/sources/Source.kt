// Stand-in for the Mapbox Maps SDK v11 style extension (com.mapbox.maps.extension.style, not
// served): a style source. It keeps its properties; once added, the style reads them from here.
package com.mapbox.maps.extension.style.sources

import com.mapbox.bindgen.Value
import com.mapbox.maps.Style

abstract class Source(val sourceId: String) {
    abstract fun getType(): String

    internal val properties = LinkedHashMap<String, Value>()

    /** The style this source was added to, null before that and after removal. */
    internal var style: Style? = null

    /** Adds this source to [style]; throws MapboxStyleException if its id is taken. */
    fun bindTo(style: Style) = style.addSourceObject(this)

    protected fun setProperty(name: String, value: Value) {
        properties[name] = value
    }
}
