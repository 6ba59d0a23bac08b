package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

object DiskCacheUsageExample {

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

            stats.diskStats?.let { diskStats ->
                println("磁盘缓存:")
                println("  有效项目: ${diskStats.validItems}")
                println("  总项目: ${diskStats.totalItems}")
                println("  总大小: ${formatBytes(diskStats.totalSizeBytes)}")
                // toInt() truncates, so 99.9 shows as 99%.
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

        val stats = realmManager.getLifetimeDataStats { updated ->
            isUpdated.element = updated
        }

        val firstCallTime = System.currentTimeMillis()
        println("✅ 第一阶段（立即返回）:")
        println("  结果: 轨迹点数=${stats.first}, 总距离=${stats.second}km, 累计天数=${stats.third}天")
        // This covers only the synchronous return, not the asynchronous update.
        println("  耗时: ${firstCallTime - startTime}ms (应该很快)")
        println("  异步更新已启动，等待回调...")

        // 等待异步更新完成
        delay(3000)

        if (isUpdated.element) {
            println("✅ 异步更新成功完成")
        } else {
            println("⚠️ 异步更新未完成或数据未发生变化")
        }

        // 第二次调用理应使用刚才的结果，验证缓存更新
        val secondCallStartTime = System.currentTimeMillis()
        // No callback here, so only the returned triple is checked.
        val newStats = realmManager.getLifetimeDataStats(null)
        val secondCallTime = System.currentTimeMillis()
        println("✅ 第二次调用（验证缓存更新）:")
        println("  结果: 轨迹点数=${newStats.first}, 总距离=${newStats.second}km, 累计天数=${newStats.third}天")
        println("  耗时: ${secondCallTime - secondCallStartTime}ms (应该很快)")

        println("=== 两阶段缓存策略测试完成 ===\n")
    }

    /**
     * 格式化字节数为人类可读的格式。
     */
    private fun formatBytes(bytes: Long): String {
        return when {
            // Integer division truncates, e.g. 1536 bytes prints "1KB" and 1,572,864 prints "1MB".
            bytes < 1024 -> "${bytes}B"
            bytes < 1024 * 1024 -> "${bytes / 1024}KB"
            bytes < 1024 * 1024 * 1024 -> "${bytes / (1024 * 1024)}MB"
            else -> "${bytes / (1024 * 1024 * 1024)}GB"
        }
    }


}
