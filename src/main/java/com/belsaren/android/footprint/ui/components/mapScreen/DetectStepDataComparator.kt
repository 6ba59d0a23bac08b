/*
 * Orders step records by ascending dataTime, and a null record throws instead of sorting first
 * because both arguments are cast.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel
import java.util.Comparator

class DetectStepDataComparator : Comparator<StepDataRealmModel> {
    override fun compare(p1: StepDataRealmModel?, p2: StepDataRealmModel?): Int {
        return compareValues((p1 as StepDataRealmModel).dataTime, (p2 as StepDataRealmModel).dataTime)
    }
}
