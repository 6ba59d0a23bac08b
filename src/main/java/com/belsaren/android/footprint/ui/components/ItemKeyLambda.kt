/*
 * Turns a list index into a key by applying key to that item.
 */
package com.belsaren.android.footprint.ui.components

class ItemKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any
{
    override fun invoke(index: Int): Any = key(items[index])
}
