/*
 * Adapts an (index, item) key function into the index-only form lazy lists take, looking up each
 * index's item in items.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel

fun TimelineKeyFunction(key: (Int, StepDataRealmModel) -> Any, items: List<StepDataRealmModel>): (Int) -> Any = { index: Int -> key(index, items[index]) }
