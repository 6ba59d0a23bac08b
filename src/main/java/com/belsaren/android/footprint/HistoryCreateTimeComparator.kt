/*
 * Orders import history entries newest first by passing the arguments to compareValues in swapped
 * order. Every element must be a TrainImportHistoryRealmModel, or the cast throws.
 */
package com.belsaren.android.footprint

import com.belsaren.android.footprint.model.TrainImportHistoryRealmModel

class HistoryCreateTimeComparator<T> : Comparator<T> {
    override fun compare(firstHistory: T, secondHistory: T): Int {
        return compareValues(
            (secondHistory as TrainImportHistoryRealmModel).createTime,
            (firstHistory as TrainImportHistoryRealmModel).createTime,
        )
    }
}
