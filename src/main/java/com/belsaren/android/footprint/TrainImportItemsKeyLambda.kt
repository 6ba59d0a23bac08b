/*
 * Maps a lazy list index to a list key by applying key to the item at that index.
 */
package com.belsaren.android.footprint

class TrainImportItemsKeyLambda(
    private val key: (item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
