/*
 * Reads one day's data count from the `TrackDataProvider` instance into Compose state. Whatever
 * the outcome, the loading flag is cleared last.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import com.belsaren.android.footprint.data.TrackDataProvider

internal suspend fun loadDayCount(
    context: Context,
    year: Int,
    monthDay: Pair<Int, Int>,
    actualDataCount: MutableState<Int?>,
    isLoading: MutableState<Boolean>
) {
    try {
        val provider = TrackDataProvider.getInstance(context)
        // The pair is passed as month first, then day.
        actualDataCount.value = provider.getDayDataCount(
            year, 
            monthDay.first, 
            monthDay.second
        )
    } catch (e: Exception) {
        // Any exception stores 0, so a failed lookup looks the same as an empty day.
        actualDataCount.value = 0
    } finally {
        isLoading.value = false
    }
}
