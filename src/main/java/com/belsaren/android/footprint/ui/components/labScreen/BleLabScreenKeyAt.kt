/*
 * Turns an item key function into an index-based one by applying it to items[index].
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal class BleLabScreenKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: kotlin.collections.List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
