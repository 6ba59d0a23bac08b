/*
 * Looks up items[index] and returns its key; an index outside the list throws.
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal class BleLabScreenKeyAtTwo(
    private val key: Function1<Any?, Any>,
    private val items: kotlin.collections.List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = key(items[index])
}
