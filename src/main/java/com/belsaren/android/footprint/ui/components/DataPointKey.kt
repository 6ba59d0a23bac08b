/*
 * Adapts a key function that takes an index and a data point into an index-only lookup over
 * `items`.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.StepDataRealmModel

private class DataPointKey(
    private val key: (Int, StepDataRealmModel) -> Any,
    private val items: List<StepDataRealmModel>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(i, items[i])
}
