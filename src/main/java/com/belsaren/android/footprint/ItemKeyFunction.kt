/*
 * Turns a per-item key lambda into an index-based key lookup.
 */
package com.belsaren.android.footprint

class ItemKeyFunction(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int) = this.key(items[index])
}
