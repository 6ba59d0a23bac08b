/*
 * Starts a background count of data for one month-day in a given year, at most once while no count
 * exists and no load is running; a null year does nothing.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun DateItemLoader(
    year: Int?,
    coroutineScope: CoroutineScope,
    actualDataCount: MutableState<Int?>,
    isLoading: MutableState<Boolean>,
    context: Context,
    monthDay: Pair<Int, Int>
) {
    if (year != null) {
        if (actualDataCount.value == null && !isLoading.value) {
            // The flag is set before launching, so a second call made before the coroutine
            // finishes sees it and skips.
            isLoading.value = true
            // 启动协程获取实际数据量
            coroutineScope.launch {
                loadDayCount(context, year, monthDay, actualDataCount, isLoading)
            }
        }
    }
}
