/*
 * Guards parsing with parser's lock. A stored time of zero triggers a full parse, and any other
 * value parses from that time.
 */
package com.belsaren.android.footprint.Manager

import app.prefs.PrefsStore

/**
 * 执行增量解析（只解析新增的数据）
 */
suspend fun CityDataManager.performIncrementalParsing() {
    // A false tryLock skips this run instead of waiting.
    if (!parser.tryLock()) {
        println("CityDataManager: 解析任务已在运行，本次跳过")
        return
    }

    try {
        val lastUpdateTime = PrefsStore.getSharedInstance().lastCityDataParsedTime
        println("CityDataManager: 开始增量解析，从时间: $lastUpdateTime")

        if (lastUpdateTime == 0L) {
            // 首次解析，执行全量解析
            performFullParsing()
        } else {
            // 增量解析：从上次更新时间开始
            parseFromTime(lastUpdateTime)
        }
        println("CityDataManager: 增量解析完成")
    } catch (e: Exception) {
        println("CityDataManager: 增量解析失败: ${e.message}")
        e.printStackTrace()
    } finally {
        // Unlocking in finally releases the lock even after a failure.
        parser.unlock()
    }
}
