/*
 * Turns a per-record content-type function into an index-based one by looking each index up in a
 * fixed list.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import com.belsaren.android.footprint.model.RunningDataRealmModel

class RunningRecordSheetContentTypeAt(
    private val contentType: (RunningDataRealmModel) -> Any?,
    private val items: List<RunningDataRealmModel>,
) :
    (Int) -> Any? {
    /**
     * index must lie within items, or the lookup throws.
     */
    override fun invoke(index: Int):Any? {
        return contentType(items[index])
    }
}
