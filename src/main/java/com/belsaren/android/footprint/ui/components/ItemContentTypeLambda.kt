/*
 * Applies contentType to the item at a given list index.
 */
package com.belsaren.android.footprint.ui.components

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any?
{
    override fun invoke(index: Int): Any? = contentType(items[index])
}
