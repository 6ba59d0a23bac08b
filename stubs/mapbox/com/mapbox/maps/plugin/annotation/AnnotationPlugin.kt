// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.annotation, not served): the
// annotation plugin, which creates annotation managers and keeps them.
package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.Plugin

class AnnotationPlugin : Plugin {
    /** Every manager created on this map, oldest first. */
    val managers = ArrayList<AnnotationManager<*, *>>()
}

/**
 * A manager keeps the annotations it creates, in creation order, until they are deleted. Each
 * annotation gets an id unique within its manager.
 */
abstract class AnnotationManager<A, O> {
    private val list = ArrayList<A>()
    private var nextId = 0L

    val annotations: List<A>
        get() = list.toList()

    protected abstract fun build(id: Long, option: O): A

    fun create(option: O): A = build(nextId++, option).also { list.add(it) }

    fun create(options: List<O>): List<A> = options.map { create(it) }

    fun delete(annotation: A) {
        list.remove(annotation)
    }

    fun deleteAll() {
        list.clear()
    }

    /** Ends the manager: its annotations are gone and it leaves the plugin. */
    fun onDestroy() {
        list.clear()
        plugin?.managers?.remove(this)
    }

    internal var plugin: AnnotationPlugin? = null
}

val MapView.annotations: AnnotationPlugin
    get() = getPlugin(Plugin.MAPBOX_ANNOTATION_PLUGIN_ID)!!
