/*
 * Returns the database's years plus the target year, newest first, so the requested year is always
 * in the list.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.Manager.RealmModelManager

suspend fun DbYearsLoader(
    realmManager: RealmModelManager,
    targetYear: Int
): MutableList<Int> {
    // 加载数据库中所有年份
    val years = realmManager.getAvailableYears()
    val availableYears = years.toMutableList()
    
    // 确保目标年份在可用列表中
    if (!availableYears.contains(targetYear)) {
        // The target is appended and then sorted, so it lands in descending order.
        availableYears.add(targetYear)
    }
    
    // 按降序排列年份（最新的在前）
    availableYears.sortWith(reverseOrder())
    
    return availableYears
}
