/*
 * Gives every row one null content type, so all rows share reuse.
 */
package com.belsaren.android.footprint.ui.components.wheel

internal class WheelPickerItemType(private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? {
        items[index]
        // 所有条目不区分内容类型
        return null
    }
}
