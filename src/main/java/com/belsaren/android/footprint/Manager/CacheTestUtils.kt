package com.belsaren.android.footprint.Manager

import android.content.Context

/**
 * 缓存性能测试和优化工具
 */
class CacheTestUtils(private val context: Context) {
    
    /**
     * 测试磁盘缓存功能
     */
    suspend fun testDiskCacheFunction(): Boolean = false
    
    /**
     * 测试真实数据的缓存性能
     */
    suspend fun testRealDataCachePerformance(): String = ""
    
    /**
     * 显示缓存使用情况
     */
    suspend fun showCacheUsage(): String = ""
}
