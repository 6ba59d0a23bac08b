/*
 * Content-type function that returns null for every index, so all items share a single content
 * type.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

internal class CarouselPickerItemContentType(private val items: List<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
