/*
 * Index-based content-type lookup that applies contentType to items[index]; an out-of-range index
 * throws.
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal class BleLabScreenTypeAtTwo(
    private val contentType: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
