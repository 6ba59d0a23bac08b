package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.ConcurrentHashMap

/**
 * 数据缓存管理器
 *
 * 提供数据缓存机制，支持内存缓存和持久化缓存的混合策略
 */
class DataCacheManager(private val context: Context) {

    private val cache = ConcurrentHashMap<String, CacheItem<Any?>>()

    private val mutex = Mutex()

    private val maxSize = 1000

    /**
     * 持久化缓存管理器
     */
    private val diskCache by lazy {
        DiskCacheManager.getInstance(context)
    }

    /**
     * 持久化缓存启用的键前缀
     * 只有以这些前缀开头的键才会使用持久化缓存
     */
    private object DiskCacheConfig {
        val DISK_CACHE_ENABLED_PREFIXES = setOf(
            "year_days_",           // 年份完成日期
            "month_days_",          // 月份完成日期
            "first_day_year_",      // 年份首个记录日期
            "year_months_",         // 年份完成月份
            "available_years",      // 有记录的年份列表
            "first_data_day",       // 最早数据日期
            "last_data_day",        // 最晚数据日期
            "lifetime_stats"        // 累计统计数据
        )

        /**
         * 持久化缓存的精确键
         * 这些键必须完全匹配才能启用持久化
         */
        val DISK_CACHE_ENABLED_KEYS = setOf(
            "available_years",
            "first_data_day",
            "last_data_day",
            "lifetime_stats"
        )
    }

    companion object {
        @Volatile
        private var INSTANCE: DataCacheManager? = null

        fun getInstance(context: Context): DataCacheManager {
            return INSTANCE ?: synchronized(this) {
                // The application context is kept so the singleton does not hold on to a
                // shorter-lived context.
                INSTANCE ?: DataCacheManager(context.applicationContext).also {
                    INSTANCE = it
                }
            }
        }
    }

    /**
     * 获取或计算数据
     *
     * 如果缓存中存在且未过期，直接返回缓存数据
     * 否则执行计算函数，将结果缓存后返回
     *
     * @param key 缓存键
     * @param ttl 缓存有效期（毫秒）
     * @param compute 计算数据的挂起函数
     * @return 缓存或计算的数据
     */
    suspend fun <T> getOrCompute(
        key: String,
        ttl: Long,
        compute: suspend () -> T
    ): T {
        // A cached null and a miss look the same here, so a compute that returns null runs again
        // on every call. compute runs outside the lock, so two callers may both compute the same
        // key; the later put wins.
        get<T>(key)?.let { return it }

        println("DataCache: Computing data for key '$key'")

        val result = compute()

        put(key, result, ttl)

        return result
    }

    /**
     * 获取缓存数据
     *
     * 查询顺序：
     * 1. 先检查内存缓存
     * 2. 如果内存中没有且属于持久化缓存键，检查磁盘缓存
     * 3. 如果磁盘缓存命中，重新加载到内存中
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> get(key: String): T? {
        // Mutex is not reentrant, so code holding it must not call get, put or any other locked
        // method.
        mutex.withLock {
            val item = cache[key]
            if (item != null && item.isValid) {
                // Only memory hits refresh the access time used for eviction. A disk restore
                // starts with a new entry.
                item.updateAccess()
                println("DataCache: Memory cache hit for key '$key'")
                // T is erased, so this cast is unchecked and a type mismatch surfaces only where
                // the caller uses the value.
                return item.data as? T
            } else if (item != null) {
                // An expired memory entry is dropped before the disk lookup, so a still-valid disk
                // copy can refill it.
                cache.remove(key)
                println("DataCache: Memory cache expired for key '$key', removed")
            }

            if (isDiskCacheEnabled(key)) {
                try {
                    val diskData = getDiskCacheData<T>(key)
                    if (diskData != null) {
                        // A disk hit comes back with a fixed 30-minute memory TTL (30 * 60 * 1000
                        // = 1,800,000 ms), whatever TTL the value was first stored with.
                        cache[key] = CacheItem(
                            data = diskData,
                            createdAt = System.currentTimeMillis(),
                            ttl = 30 * 60 * 1000L
                        )
                        println("DataCache: Disk cache hit for key '$key', restored to memory")
                        return diskData
                    }
                } catch (e: Exception) {
                    println("DataCache: Failed to read from disk cache for key '$key': ${e.message}")
                }
            }

            println("DataCache: Complete cache miss for key '$key'")
            return null
        }
    }

    /**
     * 从磁盘缓存获取数据
     * 根据键前缀和特定键映射到相应的磁盘缓存API
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> getDiskCacheData(key: String): T? {
        // Exact keys are matched before prefixes. Every prefix in DiskCacheConfig has a branch
        // here, and any other key yields null.
        return when {
            key == "available_years" -> diskCache?.getIntList(key) as? T
            key == "first_data_day" -> diskCache?.getTriple(key) as? T
            key == "last_data_day" -> diskCache?.getTriple(key) as? T
            key == "lifetime_stats" -> diskCache?.getStatsPair(key) as? T
            key.startsWith("year_days_") -> diskCache?.getIntList(key) as? T
            key.startsWith("month_days_") -> diskCache?.getIntList(key) as? T
            key.startsWith("first_day_year_") -> diskCache?.getTriple(key) as? T
            key.startsWith("year_months_") -> diskCache?.getIntList(key) as? T
            else -> null
        }
    }

    /**
     * 存入缓存数据
     *
     * @param key 缓存键
     * @param data 缓存数据
     * @param ttl 缓存有效期（毫秒），0表示永久缓存
     */
    suspend fun put(key: String, data: Any?, ttl: Long) {
        mutex.withLock {
            // Reaching 1000 entries evicts maxSize / 4 = 250 entries with the oldest access time,
            // even when this put only overwrites an existing key.
            if (cache.size >= maxSize) {
                // cleanupOldestItems takes no lock of its own and must only be called while the
                // mutex is held.
                cleanupOldestItems()
            }
            cache[key] = CacheItem(
                data = data,
                createdAt = System.currentTimeMillis(),
                ttl = ttl
            )
            println("DataCache: Cached data for key '$key' with TTL ${ttl}ms")

            if (isDiskCacheEnabled(key)) {
                try {
                    // Disk entries live ten times longer than memory ones, e.g. a 60,000 ms memory
                    // TTL gives 600,000 ms on disk.
                    val diskTtl = 10 * ttl // 持久化缓存使用更长的时间
                    // Casting a null value to Any throws, and the catch below absorbs it, so null
                    // values stay in memory only.
                    diskCache?.put(key, data as Any, diskTtl)
                    println("DataCache: Also cached to disk for key '$key' with TTL ${diskTtl}ms")
                } catch (e: Exception) {
                    // 持久化缓存失败不影响内存缓存
                    println("DataCache: Failed to cache to disk for key '$key': ${e.message}")
                }
            }
        }
    }

    /**
     * 清除指定键的缓存
     */
    suspend fun remove(key: String) {
        mutex.withLock {
            cache.remove(key)

            if (isDiskCacheEnabled(key)) {
                try {
                    diskCache?.remove(key)
                } catch (e: Exception) {
                    println("DataCache: Failed to remove from disk cache for key '$key': ${e.message}")
                }
            }

            println("DataCache: Removed cache for key '$key'")
        }
    }

    /**
     * 检查指定键是否应该使用持久化缓存
     */
    private fun isDiskCacheEnabled(key: String): Boolean {
        // 持久化缓存不可用时直接返回false
        if (diskCache == null) return false

        // The prefix check below would also accept these exact keys, and any longer key that
        // starts with them.
        if (DiskCacheConfig.DISK_CACHE_ENABLED_KEYS.contains(key)) {
            return true
        }

        return DiskCacheConfig.DISK_CACHE_ENABLED_PREFIXES.any { prefix ->
            key.startsWith(prefix)
        }
    }

    /**
     * 清除匹配前缀的所有缓存
     */
    suspend fun removeByPrefix(prefix: String) {
        mutex.withLock {
            val keysToRemove = cache.keys.filter { it.startsWith(prefix) }
            keysToRemove.forEach { cache.remove(it) }

            if (diskCache != null &&
                DiskCacheConfig.DISK_CACHE_ENABLED_PREFIXES.any { prefix.startsWith(it) || it.startsWith(prefix) }) {
                try {
                    diskCache?.removeByPrefix(prefix)
                } catch (e: Exception) {
                    println("DataCache: Failed to remove from disk cache with prefix '$prefix': ${e.message}")
                }
            }

            println("DataCache: Removed ${keysToRemove.size} cache items with prefix '$prefix'")
        }
    }

    /**
     * 清除所有缓存
     */
    suspend fun clearAll() {
        mutex.withLock {
            val size = cache.size
            cache.clear()

            try {
                // This clears the whole disk cache, not only keys that pass isDiskCacheEnabled.
                diskCache?.clearAll()
            } catch (e: Exception) {
                println("DataCache: Failed to clear disk cache: ${e.message}")
            }

            println("DataCache: Cleared all cache ($size items)")
        }
    }

    /**
     * 获取缓存统计信息
     */
    suspend fun getCacheStats(): CacheStats {
        mutex.withLock {
            val totalItems = cache.size
            val expiredItems = cache.values.count { it.isExpired }
            val validItems = totalItems - expiredItems
            val diskCacheStats = diskCache?.let {
                try {
                    it.getCacheStats()
                } catch (e: Exception) {
                    println("DataCache: Failed to get disk cache stats: ${e.message}")
                    null
                }
            }

            return CacheStats(
                totalItems = totalItems,
                validItems = validItems,
                expiredItems = expiredItems,
                maxSize = maxSize,
                diskCacheStats = diskCacheStats
            )
        }
    }

    /**
     * 清理过期缓存
     */
    suspend fun cleanupExpired() {
        mutex.withLock {
            val expiredKeys = cache.entries.filter { it.value.isExpired }.map { it.key }
            expiredKeys.forEach { cache.remove(it) }

            try {
                // Disk cleanup runs even when no memory entries have expired.
                diskCache?.cleanupExpired()
            } catch (e: Exception) {
                println("DataCache: Failed to cleanup expired disk cache: ${e.message}")
            }

            if (expiredKeys.isNotEmpty()) {
                println("DataCache: Cleaned up ${expiredKeys.size} expired cache items")
            }
        }
    }

    /**
     * 清理最旧的缓存项（LRU策略）
     */
    private fun cleanupOldestItems() {
        val itemsToRemove = cache.entries
            .sortedBy { it.value.lastAccessTime }
            .take(maxSize / 4)

        val keysToRemove = itemsToRemove.map { it.key }
        keysToRemove.forEach { cache.remove(it) }

        println("DataCache: Cleaned up ${keysToRemove.size} oldest cache items (LRU)")
    }

    /**
     * 缓存项数据类
     *
     * @param data 缓存的数据
     * @param createdAt 创建时间戳
     * @param ttl 缓存时间（毫秒），0表示永久缓存
     * @param lastAccessTime 最后访问时间（用于LRU）
     */
    private data class CacheItem<T>(
        val data: T?,
        val createdAt: Long,
        val ttl: Long,
        var lastAccessTime: Long = System.currentTimeMillis()
    ) {
        /**
         * 缓存是否有效
         */
        val isValid: Boolean
            get() = ttl == 0L || (System.currentTimeMillis() - createdAt) < ttl

        /**
         * 缓存是否过期
         */
        val isExpired: Boolean
            get() = !isValid

        /**
         * 更新访问时间（用于LRU策略）
         */
        fun updateAccess() {
            lastAccessTime = System.currentTimeMillis()
        }
    }

    /**
     * 缓存统计信息
     *
     * @param totalItems 总缓存项数
     * @param validItems 有效缓存项数
     * @param expiredItems 过期缓存项数
     * @param maxSize 最大缓存大小
     * @param diskCacheStats 持久化缓存统计（如果启用）
     */
    data class CacheStats(
        val totalItems: Int,
        val validItems: Int,
        val expiredItems: Int,
        val maxSize: Int,
        val diskCacheStats: DiskCacheManager.DiskCacheStats? = null
    )
}
