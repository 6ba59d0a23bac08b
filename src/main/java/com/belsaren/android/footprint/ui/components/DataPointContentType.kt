package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.StepDataRealmModel

private class DataPointContentType(
    private val items: List<StepDataRealmModel>
) : (Int) -> Any? {
    // Every data point shares the same (null) content type.
    override fun invoke(i: Int): Any? {
        // Out-of-range indexes still throw here before null is returned.
        items[i]
        return null
    }
}
