/*
 * Exercises the statistics caching of RealmModelManager and DataCacheManager by timing queries and
 * printing the results and cache statistics to standard output. testDiskCacheOnAppStart is the
 * entry point: on the IO dispatcher it times getAvailableYears and getLifetimeDataStats, then
 * calls showCacheUsage and testTwoStageCacheStrategy in that order. The cleanup methods each fetch
 * the DataCacheManager singleton and run one operation on it. Every public method except
 * testTwoStageCacheStrategy catches its own exceptions and prints them instead of throwing them to
 * the caller.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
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
        // Everything inside this block runs on the IO dispatcher, including the nested calls to
        // showCacheUsage and testTwoStageCacheStrategy, so none of the queries run on the caller's
        // thread.
        withContext(Dispatchers.IO) {
            try {
                println("=== 开始测试磁盘缓存功能 ===")

                val realmManager = RealmModelManager.getInstance(context)

                // 测试1: 获取可用年份（第一次调用会写入磁盘缓存）
                val startTime1 = System.currentTimeMillis()
                val availableYears = realmManager.getAvailableYears()
                // Durations are differences of wall-clock milliseconds, so a call that returns
                // within the same millisecond prints 0ms.
                val endTime1 = System.currentTimeMillis()
                println("可用年份查询完成:")
                println("  结果: $availableYears")
                println("  耗时: ${endTime1 - startTime1}ms")

                // 测试2: 获取统计信息（第一次调用会写入磁盘缓存）
                val startTime2 = System.currentTimeMillis()
                // The empty lambda ignores the callback, and the returned value's first, second
                // and third are printed as point count, distance in km and number of days.
                val stats = realmManager.getLifetimeDataStats {}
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
                // An Exception ends the test at the step that threw, so later steps do not run,
                // and the stack trace goes to standard error.
                println("磁盘缓存测试失败: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示当前缓存使用情况。
     */
    suspend fun showCacheUsage(context: Context) {
        try {
            val stats = DataCacheManager.getInstance(context).getCacheStats()

            println("=== 缓存使用情况 ===")
            println("内存缓存:")
            println("  有效项目: ${stats.validItems}")
            println("  总项目: ${stats.totalItems}")
            println("  过期项目: ${stats.expiredItems}")

            // The elvis branch runs only when diskStats is null, because the let block ends in
            // println, which returns Unit rather than null.
            stats.diskStats?.let { diskStats ->
                println("磁盘缓存:")
                println("  有效项目: ${diskStats.validItems}")
                println("  总项目: ${diskStats.totalItems}")
                println("  总大小: ${formatBytes(diskStats.totalSizeBytes)}")
                // toInt truncates toward zero, so a usage of 99.9 prints as 99%.
                println("  使用率: ${diskStats.usagePercentage.toInt()}%")
            } ?: println("磁盘缓存: 未启用")

        } catch (e: Exception) {
            println("获取缓存统计失败: ${e.message}")
        }
    }

    /**
     * 测试两阶段缓存策略：先立即返回缓存数据，再等待异步更新回调。
     */
    suspend fun testTwoStageCacheStrategy(realmManager: RealmModelManager) {
        println("\n=== 测试两阶段缓存策略 ===")

        // 第一阶段：立即返回缓存数据
        val isUpdated = Ref.BooleanRef()

        val startTime = System.currentTimeMillis()
        println("调用 getLifetimeDataStats...")

        // resultBlock is called with the recomputed stats once the background update is done
        val stats = realmManager.getLifetimeDataStats { _ ->
            isUpdated.element = true
        }

        val firstCallTime = System.currentTimeMillis()
        println("✅ 第一阶段（立即返回）:")
        println("  结果: 轨迹点数=${stats.first}, 总距离=${stats.second}km, 累计天数=${stats.third}天")
        println("  耗时: ${firstCallTime - startTime}ms (应该很快)")
        println("  异步更新已启动，等待回调...")

        // 等待异步更新完成
        delay(3000)

        // isUpdated is true only if the callback ran within the 3000 ms wait, so a callback that
        // fires later still leads to the warning branch.
        if (isUpdated.element) {
            println("✅ 异步更新成功完成")
        } else {
            println("⚠️ 异步更新未完成或数据未发生变化")
        }

        // 第二次调用理应使用刚才的结果，验证缓存更新
        val secondCallStartTime = System.currentTimeMillis()
        // The empty callback means that any update this second call starts is not observed here.
        val newStats = realmManager.getLifetimeDataStats {}
        val secondCallTime = System.currentTimeMillis()
        println("✅ 第二次调用（验证缓存更新）:")
        println("  结果: 轨迹点数=${newStats.first}, 总距离=${newStats.second}km, 累计天数=${newStats.third}天")
        println("  耗时: ${secondCallTime - secondCallStartTime}ms (应该很快)")

        println("=== 两阶段缓存策略测试完成 ===\n")
    }


    /**
     * 清理过期缓存
     */
    suspend fun cleanupExpiredCaches(context: Context) {
        // Runs on the IO dispatcher, and a failure is printed and swallowed, so the caller cannot
        // tell success from failure.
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
        // Same pattern as cleanupExpiredCaches, but with clearAll instead.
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

    /**
     * 格式化字节数为人类可读的格式。
     */
    private fun formatBytes(bytes: Long): String {
        // Each branch uses integer division, which truncates, so 1536 bytes is below 1024 * 1024
        // and prints as 1536 / 1024 = 1KB, and a negative value falls into the first branch and
        // prints as bytes.
        return when {
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> "${bytes / 1024}KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)}MB"
            else -> "${bytes / (1024 * 1024 * 1024)}GB"
        }
    }
}
