/*
 * Bundles a year's (month, day) list, the chosen month and day if any, and that day's points.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.StepDataRealmModel

class DataPointsSelection(
    val days: List<Pair<Int, Int>>,
    val selectedMonth: Int?,
    val selectedDay: Int?,
    val points: List<StepDataRealmModel>
)
