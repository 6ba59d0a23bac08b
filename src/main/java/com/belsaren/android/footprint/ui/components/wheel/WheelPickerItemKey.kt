package com.belsaren.android.footprint.ui.components.wheel

/**
 * 条目 key：LazyColumn 的 item key 回调，把索引和对应条目交给 key 函数。
 */
internal class WheelPickerItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * This indexes the items captured here, so index must lie within that list.
     */
    override operator fun invoke(index: Int): Any = key(index, items[index])
}
