/*
 * Maps a row's StepDataRealmModel to its dataTime as the list key and ignores the index. Keys are
 * therefore unique only if dataTime values are.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.StepDataRealmModel

class DataTimeKeySelector : (Int, StepDataRealmModel) -> Any? {
    override fun invoke(index: Int, dataPoint: StepDataRealmModel): Any {
        return dataPoint.dataTime
    }
}
