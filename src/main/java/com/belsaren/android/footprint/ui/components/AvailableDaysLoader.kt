/*
 * Builds a year's list of (month, day) pairs from the stored days and forces the requested date
 * into it.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.Manager.RealmModelManager

suspend fun AvailableDaysLoader(
    realmManager: RealmModelManager,
    targetYear: Int,
    targetMonth: Int,
    targetDay: Int
): MutableList<Pair<Int, Int>> {
    // 加载该年份的所有月份和日期
    val allDays = realmManager.getAllDaysInYear(targetYear).map { Pair(it.second, it.third) }
    val availableDays = allDays.toMutableList()
    
    // 确保目标日期在可用列表中
    val targetDate = Pair(targetMonth, targetDay)
    if (!availableDays.contains(targetDate)) {
        // An absent target date is put at index 0, not sorted in, so it heads the list.
        availableDays.add(0, targetDate)
    }
    
    return availableDays
}
