/*
 * Returns null for any item, whatever its type.
 */
package com.belsaren.android.footprint.ui.components.runningMode

object RunningRecordSheetNullKey: (Any)-> Nothing? {
    override fun invoke(item: Any): Nothing? {
        return null
    }
}
