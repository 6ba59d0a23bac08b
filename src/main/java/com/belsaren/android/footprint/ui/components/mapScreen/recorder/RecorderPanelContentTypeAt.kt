/*
 * Turns an item-based content-type lambda into an index lookup over items; an out-of-range index
 * throws IndexOutOfBoundsException.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

internal class RecorderPanelContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
