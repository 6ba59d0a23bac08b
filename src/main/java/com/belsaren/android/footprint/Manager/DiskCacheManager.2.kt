package com.belsaren.android.footprint.Manager

import android.content.Context
import java.io.File
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * One file per key under the app cache directory plus a JSON index; reads and writes hold the
 * mutex so the index and the files change together.
 */
class DiskCacheManager(private val context: Context) {

    // region 数据类
    /**
     * 缓存元数据，用于管理缓存项的生命周期。
     */
    @Serializable
    private data class CacheMetadata(
        val key: String,
        val createdTime: Long,
        val ttlMillis: Long,
        val lastAccessTime: Long,
        val fileSize: Long
    ) {
        /**
         * 检查缓存项是否仍然有效。
         */
        fun isValid(): Boolean {
            // Inclusive: an entry aged exactly ttlMillis is still valid, and a negative ttlMillis
            // expires at once.
            return (System.currentTimeMillis() - createdTime) <= ttlMillis
        }
    }

    /**
     * 缓存元数据集合。
     */
    @Serializable
    private data class CacheMetadataCollection(
        val items: MutableMap<String, CacheMetadata> = mutableMapOf()
    )
    // endregion 数据类

    // region 属性
    private val json = Json { ignoreUnknownKeys = true }
    private val mutex = Mutex()

    companion object {
        private const val CACHE_FILE_EXTENSION = ".cache"
        // 40 MB is 41,943,040 bytes, compared against the sum of recorded file sizes.
        private const val MAX_CACHE_SIZE_MB = 40L // 40MB

        // 使用 @Volatile 注解确保在多线程环境下，
        // 对该变量的写操作对所有线程都立即可见。
        @Volatile
        private var instance: DiskCacheManager? = null

    }

    // 磁盘缓存目录
    private val cacheDir: File by lazy {
        File(context.cacheDir, "footprint_data_cache").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }

    // 缓存元数据文件
    private val metadataFile: File by lazy {
        File(cacheDir, "cache_metadata.json")
    }

    // 内存中的元数据缓存
    private var metadata = CacheMetadataCollection()
    // endregion 属性

    // region init 块
    init {
        // 初始化时加载元数据
        loadMetadata()
    }
    // endregion init 块

    // region 内部逻辑
    /**
     * 从缓存中获取数据，如果存在且有效。
     *
     * @param key 缓存键
     * @param block 解析缓存数据的函数
     * @return 解析后的数据，如果不存在或过期则返回 null
     */
    suspend fun <T> getDataInternal(
        key: String,
        block: (String) -> T
    ): T? = mutex.withLock {
        try {
            // 1. 检查元数据中是否存在该key
            val itemMetadata = metadata.items[key]
            if (itemMetadata == null) {
                println("DiskCache: Cache miss for key '$key' (no metadata)")
                return@withLock null
            }

            // 2. 检查缓存是否过期
            if (!itemMetadata.isValid()) {
                // Expiry is only checked on read, so stale files stay until their key is requested
                // or evicted.
                deleteCacheFile(key)
                metadata.items.remove(key)
                saveMetadata()
                println("DiskCache: Cache expired for key '$key', removed")
                return@withLock null
            }

            // 3. 检查缓存文件是否存在
            val cacheFile = getCacheFile(key)
            if (!cacheFile.exists()) {
                metadata.items.remove(key)
                saveMetadata()
                println("DiskCache: Cache file missing for key '$key', cleaned metadata")
                return@withLock null
            }

            // 4. 读取并解析数据
            val cachedData = cacheFile.readText()
            // Any exception from block lands in the catch below, so a parse failure deletes the
            // cached entry.
            val result = block(cachedData)

            // 5. 更新最后访问时间
            val updatedMetadata = itemMetadata.copy(
                lastAccessTime = System.currentTimeMillis()
            )
            // Refreshing the access time feeds the least-recently-used order in enforceSizeLimit.
            metadata.items[key] = updatedMetadata
            saveMetadata()

            println("DiskCache: Cache hit for key '$key'")
            result

        } catch (e: Exception) {
            // 发生错误时清理缓存
            println("DiskCache: Failed to read cache for key '$key': ${e.message}")
            deleteCacheFile(key)
            metadata.items.remove(key)
            saveMetadata()
            null
        }
    }

    /**
     * 将数据存储到缓存中。
     *
     * @param key 缓存键
     * @param value 要缓存的数据
     * @param ttlMillis 缓存存活时间（毫秒）
     * @param serializer 数据序列化函数
     */
    suspend fun <T> putDataInternal(
        key: String,
        value: T,
        ttlMillis: Long,
        serializer: (T?) -> String
    ) {
        mutex.withLock {
            try {
                // 1. 获取缓存文件
                val cacheFile = getCacheFile(key)

                // 2. 序列化数据
                val serializedData = serializer(value)

                // 3. 写入缓存文件
                cacheFile.writeText(serializedData)

                // 4. 更新元数据
                val now = System.currentTimeMillis()
                // Read back from disk, so it counts encoded bytes rather than characters.
                val fileSize = cacheFile.length()
                val itemMetadata = CacheMetadata(
                    key = key,
                    createdTime = now,
                    ttlMillis = ttlMillis,
                    lastAccessTime = now,
                    fileSize = fileSize
                )
                metadata.items[key] = itemMetadata
                saveMetadata()

                // 5. 检查缓存大小，必要时清理
                enforceSizeLimit()

                println("DiskCache: Cached data for key '$key' to disk (${fileSize} bytes)")

            } catch (e: Exception) {
                // Failures are swallowed, and callers cannot tell that the value was not cached.
                println("DiskCache: Failed to cache data for key '$key': ${e.message}")
                e.printStackTrace()
            }
        }
    }

    /**
     * 强制执行缓存大小限制。
     */
    private fun enforceSizeLimit() {
        val currentSizeBytes = metadata.items.values.sumOf { it.fileSize }
        val maxSizeBytes = (MAX_CACHE_SIZE_MB * 1024 * 1024).toDouble()

        if (currentSizeBytes > maxSizeBytes) {
            println("DiskCache: Cache size (${currentSizeBytes} bytes) exceeds threshold, starting cleanup")

            try {
                // 按最后访问时间排序，删除最旧的项目
                val oldestKeys = metadata.items.entries
                    .sortedBy { it.value.lastAccessTime }
                    .take(metadata.items.size / 4) // 清理最旧的 1/4 项目
                    .map { it.key }

                oldestKeys.forEach { key ->
                    deleteCacheFile(key)
                    metadata.items.remove(key)
                }

                saveMetadata()
                println("DiskCache: Cleaned up ${oldestKeys.size} oldest cache items")
            } catch (e: Exception) {
                println("DiskCache: Failed to cleanup oldest items: ${e.message}")
            }
        }
    }

    /**
     * 获取缓存文件路径。
     */
    private fun getCacheFile(key: String): File {
        // 清理key，确保文件名安全
        val safeKey = key.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        // Distinct keys can share a file, e.g. "a.b" and "a_b" both map to a_b.cache.
        return File(cacheDir, "$safeKey$CACHE_FILE_EXTENSION")
    }

    /**
     * 删除缓存文件。
     */
    private fun deleteCacheFile(key: String) {
        try {
            val cacheFile = getCacheFile(key)
            if (cacheFile.exists()) {
                cacheFile.delete()
            }
        } catch (e: Exception) {
            println("DiskCache: Failed to remove cache file for key '$key': ${e.message}")
        }
    }

    /**
     * 加载元数据。
     */
    private fun loadMetadata() {
        try {
            if (metadataFile.exists()) {
                val jsonStr = metadataFile.readText()
                // On failure the index restarts empty, and existing .cache files go untracked
                // until their keys are written again.
                metadata = json.decodeFromString<CacheMetadataCollection>(jsonStr)
                println("DiskCache: Loaded metadata for ${metadata.items.size} cache items")
            }
        } catch (e: Exception) {
            println("DiskCache: Failed to load metadata, starting fresh: ${e.message}")
            metadata = CacheMetadataCollection() // 创建新的空元数据
        }
    }

    /**
     * 保存元数据。
     */
    private fun saveMetadata() {
        try {
            val jsonStr = json.encodeToString(metadata)
            // A failed write leaves the on-disk index behind memory until the next successful
            // save.
            metadataFile.writeText(jsonStr)
        } catch (e: Exception) {
            println("DiskCache: Failed to save metadata: ${e.message}")
        }
    }
    // endregion 内部逻辑
}
