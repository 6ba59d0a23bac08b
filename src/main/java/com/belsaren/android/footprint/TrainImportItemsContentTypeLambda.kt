/*
 * Maps a lazy list index to a content type by applying contentType to the item at that index.
 */
package com.belsaren.android.footprint

class TrainImportItemsContentTypeLambda(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
