/*
 * Turns an item-based key lambda into an index lookup, returning the key of the item at that
 * position.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

internal class RecorderPanelKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(item)
    }
}
