// Stand-in for the Mapbox Maps SDK v11 style extension (not served): adding and finding sources.
package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.MapboxLogger
import com.mapbox.maps.Style

fun Style.addSource(source: Source) = source.bindTo(this)

fun Style.getSource(sourceId: String): Source? = sources[sourceId]

inline fun <reified T : Source> Style.getSourceAs(sourceId: String): T? {
    val source = getSource(sourceId)
    if (source !is T) {
        MapboxLogger.logW("StyleSourcePlugin", "Given sourceId = $sourceId is not requested type in getSourceAs.")
        return null
    }
    return source
}
