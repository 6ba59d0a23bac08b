package com.belsaren.android.footprint.ui.components.mapScreen

/**
 * 用于 LazyListScope.items() 的 contentType Lambda：按索引取出条目后交给 contentType 计算。
 */
class ContentTypeMapper<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    /**
     * Throws for an index outside items. The item is passed to contentType unchanged.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
