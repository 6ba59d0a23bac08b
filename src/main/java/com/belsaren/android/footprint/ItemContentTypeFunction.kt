/*
 * Adapts a per-item content-type lambda into an index-based lookup over items.
 */
package com.belsaren.android.footprint

class ItemContentTypeFunction(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int) = this.contentType(items[index])
}
