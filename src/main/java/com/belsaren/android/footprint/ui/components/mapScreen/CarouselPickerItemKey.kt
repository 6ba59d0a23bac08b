/*
 * Wraps a key function that takes both index and item into the index-only key function a lazy list
 * expects.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

private class CarouselPickerItemKey(
    private val key: (Int, String) -> Any,
    private val items: List<String>
): (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key(index, item)
    }
}
