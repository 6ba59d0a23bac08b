/*
 * Bundles one loaded day: the selectable years, the (month, day) pairs, that day's step points and
 * the chosen date.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.StepDataRealmModel

internal class DayDataResult(
    val years: List<Int>,
        val days: List<Pair<Int, Int>>,
        val points: List<StepDataRealmModel>,
        val year: Int,
        val month: Int,
        val day: Int
    )
