/*
 * Lists the years that have local data, come before the current local year and are absent from the
 * given backed-up set, in the order getAvailableYears returns them.
 */
package com.belsaren.android.footprint.Manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * 获取未备份的年份列表
 * 返回本地存在但不在已备份年份集合中的年份
 */
suspend fun com.belsaren.android.footprint.Manager.RealmModelManager.getUnbackedUpYears(backedUpYears: Set<Int>): List<Int> {
    return withContext(Dispatchers.IO) {
        // Any exception is logged and becomes an empty list, which callers cannot tell apart from
        // having nothing left to back up.
        try {
            // 获取本地所有年份
            val localYears = getAvailableYears()

            // 过滤掉当前年份
            val currentYear = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).year

            // 返回本地有但未备份的年份（排除当前年份）
            localYears.filter { year ->
                year < currentYear && !backedUpYears.contains(year)
            }
        } catch (e: Exception) {
            println("获取未备份年份失败: ${e.message}")
            emptyList()
        }
    }
}
