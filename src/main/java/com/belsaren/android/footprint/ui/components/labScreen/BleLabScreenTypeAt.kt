/*
 * Maps a list index to the content type of the item stored there, via contentType.
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal class BleLabScreenTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: kotlin.collections.List<*>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
