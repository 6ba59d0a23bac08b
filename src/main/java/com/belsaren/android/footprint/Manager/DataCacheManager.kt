/*
 * Keeps a process-wide in-memory key/value cache where each entry expires on its own timer, and
 * all access to it is guarded by a mutex. Selected keys are also saved to a disk layer. Writes go
 * to memory first and then, for whitelisted keys or prefixes, to disk with ten times the memory
 * TTL. Reads check memory and drop expired entries, then fall back to disk; a disk hit is copied
 * back into memory with a TTL chosen by its key family. When memory holds 1000 entries, the least
 * recently accessed fifth is evicted before the new insert.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 数据缓存管理器：内存缓存，可选磁盘缓存
 */
class DataCacheManager private constructor(private val context: Context?) {

    companion object {
        @Volatile
        private var instance: DataCacheManager? = null

        /**
         * 获取缓存管理器单例
         * @param context 应用上下文，用于磁盘缓存（可选）
         */
        fun getInstance(context: Context? = null): DataCacheManager {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check stops two threads from both constructing. The context only
            // matters on the first call, so a first call without one leaves the disk layer absent
            // for the process.
            return instance ?: synchronized(this) {
                instance ?: DataCacheManager(context).also { instance = it }
            }
        }

        // 缓存过期时间常量
        object CacheTTL {
            const val SHORT = 60000L // 1分钟
            const val MEDIUM = 30 * 60000L // 30分钟
            const val LONG = 60 * 60000L // 1小时
            const val DAY_LONG = 24 * 60 * 60000L // 1天
            const val WEEK_LONG = 7 * 24 * 60 * 60000L // 1周
            /**
             * Values are milliseconds; this one is 2,592,000,000, beyond the Int range, and fits
             * only because the last factor is a Long literal.
             */
            const val MONTH_LONG = 30 * 24 * 60 * 60000L // 30天
            const val VERY_SHORT = 30000L // 30秒
        }

        // 缓存键常量
        object CacheKeys {
            const val AVAILABLE_YEARS = "available_years"
            const val FIRST_DATA_DAY = "first_data_day"
            const val LAST_DATA_DAY = "last_data_day"
            const val LIFETIME_STATS = "lifetime_stats"
            const val YEAR_DAYS_PREFIX = "year_days_"
            const val YEAR_MONTHS_PREFIX = "year_months_"
            const val MONTH_DAYS_PREFIX = "month_days_"
            const val FIRST_DAY_YEAR_PREFIX = "first_day_year_"
            const val NEXT_DAY_PREFIX = "next_day_"
            const val DAY_DATA_PREFIX = "day_data_"
            const val DAY_COUNT_PREFIX = "day_count_"
        }

        // 缓存键构建器
        object KeyBuilder {
            fun yearDays(year: Int): String = "${CacheKeys.YEAR_DAYS_PREFIX}$year"
            fun yearMonths(year: Int): String = "${CacheKeys.YEAR_MONTHS_PREFIX}$year"
            /**
             * Keys are the prefix plus parts joined by underscores, e.g. monthDays(2023, 7) gives
             * "month_days_2023_7"; parts are not zero-padded, so callers must pass the same form
             * each time to reach the same entry.
             */
            fun monthDays(year: Int, month: Int): String = "${CacheKeys.MONTH_DAYS_PREFIX}${year}_${month}"
            fun firstDayYear(year: Int): String = "${CacheKeys.FIRST_DAY_YEAR_PREFIX}$year"
            fun nextDay(year: Int, month: Int, day: Int): String = "${CacheKeys.NEXT_DAY_PREFIX}${year}_${month}_${day}"
            fun dayData(year: Int, month: Int, day: Int): String = "${CacheKeys.DAY_DATA_PREFIX}${year}_${month}_${day}"
            fun dayCount(year: Int, month: Int, day: Int): String = "${CacheKeys.DAY_COUNT_PREFIX}${year}_${month}_${day}"
        }
    }

    // 缓存条目数据类
    private data class CacheItem<T>(
        val data: T,
        val timestamp: Long,
        val ttl: Long,
        var lastAccessed: Long = System.currentTimeMillis()
    ) {
        /**
         * Expiry is strictly after ttl: an entry stored at t=0 with SHORT is still valid at
         * t=60000 and expired from t=60001.
         */
        val isExpired: Boolean
            get() = System.currentTimeMillis() - timestamp > ttl

        val isValid: Boolean
            get() = !isExpired

        /**
         * lastAccessed is what eviction sorts by, so reading an entry protects it from the next
         * cleanup.
         */
        fun updateAccess() {
            lastAccessed = System.currentTimeMillis()
        }
    }

    // 缓存统计信息
    data class CacheStats(
        val totalItems: Int,
        val validItems: Int,
        val expiredItems: Int,
        val maxSize: Int,
        val diskStats: DiskCacheManager.DiskCacheStats? = null
    )

    /**
     * Every access to this map happens while holding mutex; cleanupOldestItems has no lock of its
     * own and relies on being called from inside put's locked block.
     */
    private val cache = mutableMapOf<String, CacheItem<Any>>()
    private val maxCacheSize = 1000 // 最大缓存条目数
    private val mutex = Mutex()

    // 磁盘缓存管理器（可选）
    private val diskCache = context?.let { DiskCacheManager.getInstance(it) }

    // 磁盘缓存配置
    object DiskCacheConfig {
        // 启用磁盘缓存的缓存键列表
        val DISK_CACHE_ENABLED_KEYS = setOf(
            CacheKeys.AVAILABLE_YEARS,
            CacheKeys.FIRST_DATA_DAY,
            CacheKeys.LIFETIME_STATS,
            CacheKeys.LAST_DATA_DAY
        )

        // 启用磁盘缓存的缓存键前缀
        val DISK_CACHE_ENABLED_PREFIXES = setOf(
            CacheKeys.YEAR_DAYS_PREFIX,
            CacheKeys.YEAR_MONTHS_PREFIX,
            CacheKeys.MONTH_DAYS_PREFIX,
            CacheKeys.FIRST_DAY_YEAR_PREFIX
        )

        // 磁盘缓存TTL倍数（相对于内存缓存）
        const val DISK_TTL_MULTIPLIER = 10 // 磁盘缓存有效期是内存缓存的10倍
    }

    /**
     * 获取缓存数据
     */
    @Suppress("UNCHECKED_CAST")
    suspend fun <T> get(key: String): T? {
        // The locked block yields null on a miss, on expiry, or on a failed cast. Only then does
        // the disk lookup run, after the lock is released, because getDiskCacheData takes the same
        // non-reentrant mutex to promote its hit.
        return mutex.withLock {
            val item = cache[key]
            when {
                item == null -> {
                    // 内存缓存未命中，尝试磁盘缓存
                    null
                }
                item.isValid -> {
                    item.updateAccess() // 更新访问时间
                    item.data as? T
                }
                else -> {
                    // 内存缓存过期，删除并尝试磁盘缓存
                    cache.remove(key)
                    // Expired entries are removed on read so they stop counting toward the size
                    // limit.
                    null
                }
            }
        } ?: run {
            // 尝试从磁盘缓存获取
            getDiskCacheData<T>(key)
        }
    }

    /**
     * 设置缓存数据
     */
    suspend fun <T> put(key: String, data: T, ttl: Long = CacheTTL.SHORT) {
        mutex.withLock {
            // 检查缓存大小，如果超过限制则清理最旧的缓存
            if (cache.size >= maxCacheSize) {
                // Eviction triggers at 1000 entries even when the key is already present and would
                // only be replaced.
                cleanupOldestItems()
            }

            // A new timestamp restarts the expiry clock, and any previous entry under this key is
            // replaced.
            cache[key] = CacheItem(data as Any, System.currentTimeMillis(), ttl)
        }

        // 决定是否持久化到磁盘
        val shouldPersist = shouldPersistToDisk(key)
        if (shouldPersist && diskCache != null) {
            // The disk write runs outside the lock with ten times the memory ttl, e.g. LONG
            // 3,600,000 ms becomes 36,000,000 ms (ten hours) on disk.
            putToDiskCache(key, data, ttl * DiskCacheConfig.DISK_TTL_MULTIPLIER)
        }
    }

    /**
     * 获取或计算缓存数据
     */
    suspend fun <T> getOrCompute(
        key: String,
        ttl: Long = CacheTTL.SHORT,
        compute: suspend () -> T
    ): T {
        // 先尝试从缓存获取
        val cached = get<T>(key)
        // Stored values are never null, so a non-null result here means a memory or disk hit.
        if (cached != null) {
            return cached
        }

        // 缓存未命中，计算新数据；空结果不缓存（put 不收 null）
        val result = compute()
        // A null result is returned but not stored, so compute runs again on every call until it
        // yields a value.
        if (result != null) put(key, result, ttl)
        return result
    }

    /**
     * 移除缓存项
     */
    suspend fun remove(key: String) {
        mutex.withLock {
            cache.remove(key)
        }

        // 同时移除磁盘缓存
        diskCache?.remove(key)
    }

    /**
     * 根据前缀移除缓存项
     */
    suspend fun removeByPrefix(prefix: String) {
        mutex.withLock {
            // Matching keys are copied into a separate list first, since removing entries while
            // iterating the map's live key view would fail.
            val keysToRemove = cache.keys.filter { it.startsWith(prefix) }
            keysToRemove.forEach { cache.remove(it) }
        }

        // 同时移除磁盘缓存
        diskCache?.removeByPrefix(prefix)
    }

    /**
     * 清空所有缓存
     */
    suspend fun clearAll() {
        mutex.withLock {
            cache.clear()
        }

        // 同时清空磁盘缓存
        diskCache?.clearAll()
    }

    /**
     * 清空内存缓存（保留磁盘缓存）
     */
    suspend fun clearMemoryCache() {
        mutex.withLock {
            val size = cache.size
            // Disk entries survive, so the next get for a persisted key reloads it from disk and
            // repopulates memory.
            cache.clear()
            println("DataCache: Cleared memory cache ($size items), disk cache preserved")
        }
    }

    /**
     * 清理过期缓存
     */
    suspend fun cleanupExpired() {
        mutex.withLock {
            // filter builds a new map, so removals do not disturb the iteration.
            val expiredKeys = cache.filter { !it.value.isValid }.keys
            expiredKeys.forEach { cache.remove(it) }
        }

        // 同时清理过期的磁盘缓存
        diskCache?.cleanupExpired()
    }

    /**
     * 清理最旧的缓存项
     */
    private fun cleanupOldestItems() {
        // Ascending order puts the least recently read or written entries first. A fixed 200
        // entries (20% of the maximum) are dropped whether or not any are expired, taking a full
        // cache from 1000 to 800 before the insert.
        val sortedItems = cache.entries.sortedBy { it.value.lastAccessed }
        val itemsToRemove = (maxCacheSize * 0.2).toInt() // 清理20%的数据
        for (i in 0 until itemsToRemove) {
            if (i < sortedItems.size) {
                cache.remove(sortedItems[i].key)
            }
        }
    }

    /**
     * 获取缓存统计信息
     */
    suspend fun getCacheStats(): CacheStats {
        return mutex.withLock {
            val totalItems = cache.size
            // Expired entries stay in the map until a read, cleanupExpired or eviction removes
            // them, so they are counted separately.
            val expiredItems = cache.values.count { !it.isValid }
            val diskStats = diskCache?.getCacheStats()

            CacheStats(
                totalItems = totalItems,
                validItems = totalItems - expiredItems,
                expiredItems = expiredItems,
                maxSize = maxCacheSize,
                diskStats = diskStats
            )
        }
    }

    /**
     * 检查缓存键是否应该持久化到磁盘
     */
    private fun shouldPersistToDisk(key: String): Boolean {
        if (diskCache == null) return false

        // A key qualifies by exact match with a whitelisted constant or by starting with a
        // whitelisted prefix; next_day_, day_data_ and day_count_ keys stay in memory only.
        return key in DiskCacheConfig.DISK_CACHE_ENABLED_KEYS ||
                DiskCacheConfig.DISK_CACHE_ENABLED_PREFIXES.any { key.startsWith(it) }
    }

    /**
     * 从磁盘缓存获取数据
     */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> getDiskCacheData(key: String): T? {
        if (diskCache == null) return null

        // The disk cache keeps typed entries and drops expired ones itself, so a hit is valid.
        val diskData: Any = when {
            // Each key family is read with the typed getter matching what it stores: day and month
            // lists as int lists, first and last day as triples, lifetime stats as a pair. Any
            // other key yields null, which counts as a miss.
            key == "available_years" -> diskCache.getIntList(key)
            key == "first_data_day" -> diskCache.getTriple(key)
            key == "last_data_day" -> diskCache.getTriple(key)
            key == "lifetime_stats" -> diskCache.getStatsPair(key)
            key.startsWith(CacheKeys.YEAR_DAYS_PREFIX) -> diskCache.getIntList(key)
            key.startsWith(CacheKeys.MONTH_DAYS_PREFIX) -> diskCache.getIntList(key)
            key.startsWith(CacheKeys.FIRST_DAY_YEAR_PREFIX) -> diskCache.getTriple(key)
            key.startsWith(CacheKeys.YEAR_MONTHS_PREFIX) -> diskCache.getIntList(key)
            else -> null
        } ?: return null
        // 磁盘数据有效，提升到内存缓存
        val memoryTTL = when {
            // Promoted entries get a memory TTL by key family, e.g. "year_days_2023" gets MEDIUM
            // (30 minutes), while first_day_year_ keys fall to SHORT.
            key in DiskCacheConfig.DISK_CACHE_ENABLED_KEYS -> CacheTTL.LONG // 1小时内存TTL
            key.startsWith(CacheKeys.YEAR_DAYS_PREFIX) ||
            key.startsWith(CacheKeys.YEAR_MONTHS_PREFIX) ||
            key.startsWith(CacheKeys.MONTH_DAYS_PREFIX) -> CacheTTL.MEDIUM
            else -> CacheTTL.SHORT
        }

        mutex.withLock {
            // Promotion overwrites any memory entry written meanwhile under the same key and skips
            // the size check that put performs.
            cache[key] = CacheItem(diskData, System.currentTimeMillis(), memoryTTL)
        }
        return diskData as? T
    }

    /**
     * 将数据持久化到磁盘缓存
     */
    private suspend fun <T> putToDiskCache(key: String, data: T, ttl: Long) {
        // The ttl arrives already multiplied by put, so it is passed through unchanged.
        diskCache?.put(key, data as Any, ttl)
    }
}
