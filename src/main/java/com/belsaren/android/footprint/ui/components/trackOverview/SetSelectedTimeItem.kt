/*
 * Looks up how many records match a time key under the current time filter, then stores both the
 * key and that count in Compose state. Filter 0 expects a year-month-day key, filter 1 expects
 * year-month, and filter 2 expects a bare year. A malformed key, a non-positive part or an unknown
 * filter gives a count of 0.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.Manager.RealmModelManager

internal suspend fun setSelectedTimeItem(
    timeKey: String,
    selectedTimeFilter: MutableState<Int>,
    selectedTimeItem: MutableState<String?>,
    selectedTimeItemCount: MutableState<Int>,
) {
    val realmManager = RealmModelManager.getInstance()
    val count =
        when (selectedTimeFilter.value) {
            0 -> {
                // A key with the wrong number of dash-separated parts fails the size check and
                // counts as 0. A part that fails to parse also counts as 0, because toIntOrNull
                // falls back to 0 and the positivity check then rejects it.
                val parts = timeKey.split("-")
                if (parts.size == 3) {
                    val year = parts[0].toIntOrNull() ?: 0
                    val month = parts[1].toIntOrNull() ?: 0
                    val day = parts[2].toIntOrNull() ?: 0
                    if (year > 0 && month > 0 && day > 0) {
                        realmManager.getDayDataCount(year, month, day)
                    } else {
                        0
                    }
                } else {
                    0
                }
            }

            1 -> {
                val parts = timeKey.split("-")
                if (parts.size == 2) {
                    val year = parts[0].toIntOrNull() ?: 0
                    val month = parts[1].toIntOrNull() ?: 0
                    if (year > 0 && month > 0) {
                        realmManager.getMonthDataCount(
                            year,
                            month
                        )
                    } else {
                        0
                    }
                } else {
                    0
                }
            }

            2 -> {
                val year = timeKey.toIntOrNull() ?: 0
                if (year > 0) {
                    realmManager.getYearDataCount(year)
                } else {
                    0
                }
            }

            else -> {
                0
            }
        }
    // The key is stored even when its count is 0, so a malformed key still becomes the selected
    // item.
    selectedTimeItem.value = timeKey
    selectedTimeItemCount.value = count.toInt()
}
