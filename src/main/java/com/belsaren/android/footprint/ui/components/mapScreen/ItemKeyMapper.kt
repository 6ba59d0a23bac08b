package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * 用于 LazyListScope.items() 的 key Lambda：按索引取出条目后交给 key 计算。
 */
class ItemKeyMapper<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    /**
     * Throws for an index outside items. Keys must differ between items.
     */
    override operator fun invoke(index: Int): Any = key(items[index])
}
