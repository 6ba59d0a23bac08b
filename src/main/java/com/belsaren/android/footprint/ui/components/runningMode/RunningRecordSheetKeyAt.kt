/*
 * Turns a per-record key function into an index-based one; the index must be within items.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.model.RunningDataRealmModel

class RunningRecordSheetKeyAt(
    private val key: (RunningDataRealmModel) -> Any,
    private val items: List<RunningDataRealmModel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
