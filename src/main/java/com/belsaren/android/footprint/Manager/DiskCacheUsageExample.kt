package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 磁盘缓存使用示例
 * 演示如何在应用中使用DataCacheManager进行数据缓存
 */
object DiskCacheUsageExample {

    /**
     * 在应用启动时测试磁盘缓存功能
     */
    suspend fun testDiskCacheOnAppStart(context: Context) {
        // Runs on the IO dispatcher so the Realm queries and cache file access stay off the
        // caller's thread. Every exception is caught and printed, so callers never see this fail.
        withContext(Dispatchers.IO) {
            try {
                println("=== 开始测试磁盘缓存功能 ===")

                val realmManager = RealmModelManager.getInstance(context)

                // 测试1: 获取可用年份（第一次调用会写入磁盘缓存）
                val startTime1 = System.currentTimeMillis()
                // The first call in a process also writes the disk cache, so this time includes
                // the query plus the write.
                val availableYears = realmManager.getAvailableYears()
                val endTime1 = System.currentTimeMillis()
                println("可用年份查询完成:")
                println("  结果: $availableYears")
                println("  耗时: ${endTime1 - startTime1}ms")

                // 测试2: 获取统计信息（第一次调用会写入磁盘缓存）
                val startTime2 = System.currentTimeMillis()
                val stats = realmManager.getLifetimeDataStats()
                val endTime2 = System.currentTimeMillis()
                println("统计信息查询完成:")
                println("  结果: 轨迹点数=${stats.first}, 总距离=${stats.second}km, 累计天数=${stats.third}天")
                println("  耗时: ${endTime2 - startTime2}ms")

                // 显示缓存使用情况
                showCacheUsage(context)

                // 测试两级缓存策略
                testTwoStageCacheStrategy(realmManager)

                println("=== 磁盘缓存功能测试完成 ===")

            } catch (e: Exception) {
                println("磁盘缓存测试失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示缓存使用情况
     */
    private suspend fun showCacheUsage(context: Context) {
        try {
            val cacheManager = DataCacheManager.getInstance(context)
            val cacheSize = cacheManager.getCacheSize()
            println("缓存空间使用情况:")
            // A key missing from the map prints as "null" rather than throwing.
            println("  已用空间: ${cacheSize["used_mb"]}MB")
            println("  总空间: ${cacheSize["total_mb"]}MB")
            println("  使用率: ${cacheSize["usage_percent"]}%")
        } catch (e: Exception) {
            println("获取缓存使用情况失败: ${e.message}")
        }
    }

    /**
     * 测试两级缓存策略
     */
    private suspend fun testTwoStageCacheStrategy(realmManager: RealmModelManager) {
        // 测试1: 内存缓存命中
        println("\n测试内存缓存命中:")
        val startTime = System.currentTimeMillis()

        // 第一次调用，会写入内存缓存和磁盘缓存
        val years1 = realmManager.getAvailableYears()

        val endTime = System.currentTimeMillis()
        println("  第一次调用（写入内存+磁盘）: ${endTime - startTime}ms")

        // 立即再次调用，应该从内存缓存读取
        val startTime2 = System.currentTimeMillis()
        realmManager.getAvailableYears()
        val endTime2 = System.currentTimeMillis()
        println("  第二次调用（从内存读取）: ${endTime2 - startTime2}ms")

        // Durations are wall-clock milliseconds. Two fast calls can both measure 0ms, and 0 < 0 is
        // false, so that case lands in the warning branch.
        if ((endTime2 - startTime2) < (endTime - startTime)) {
            println("  ✅ 内存缓存工作正常 - 第二次调用明显更快")
        } else {
            println("  ⚠️ 内存缓存可能未生效 - 两次调用耗时相近")
        }

        // 验证数据一致性
        val years2 = realmManager.getAvailableYears()
        // This compares the two results with equals, not by identity.
        if (years1 == years2) {
            println("  ✅ 数据一致性验证通过")
        } else {
            println("  ⚠️ 数据一致性验证失败 - 两次查询结果不同")
        }
    }

    /**
     * 清理过期缓存
     */
    suspend fun cleanupExpiredCaches(context: Context) {
        // Failures are printed and swallowed, so the caller cannot tell whether cleanup ran.
        withContext(Dispatchers.IO) {
            try {
                val cacheManager = DataCacheManager.getInstance(context)
                cacheManager.cleanupExpired()
                println("过期缓存已清理")
            } catch (e: Exception) {
                println("清理过期缓存失败: ${e.message}")
            }
        }
    }

    /**
     * 清理所有缓存
     */
    suspend fun clearAllCaches(context: Context) {
        withContext(Dispatchers.IO) {
            try {
                val cacheManager = DataCacheManager.getInstance(context)
                cacheManager.clearAll()
                println("所有缓存已清理")
            } catch (e: Exception) {
                println("清理缓存失败: ${e.message}")
            }
        }
    }
}
