/*
 * Stores small values as JSON files in a subfolder of the app's cache directory, each with a
 * time-to-live, and tracks every entry in one metadata JSON file mirrored in memory. Public put
 * converts a supported value into a serializable form and hands it to putDataInternal; the typed
 * getters go through getDataInternal, which checks expiry and file presence before decoding. Every
 * read, write and removal changes the in-memory map and then rewrites the whole metadata file
 * while holding one Mutex, so the map and the disk listing change together. After each write,
 * total recorded size is checked against a 50 MB budget, and the least recently read entries are
 * evicted.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DiskCacheManager private constructor(private val context: Context) {
    
    companion object {
        private const val CACHE_FILE_EXTENSION = ".cache"

        @Volatile
        private var INSTANCE: DiskCacheManager? = null
        
        fun getInstance(context: Context): DiskCacheManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: DiskCacheManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
    
    // 缓存目录
    private val cacheDir: File by lazy {
        // The directory is created on first use, and reaching metadataFile also triggers it.
        File(context.cacheDir, "stats_cache").apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }
    
    // 元数据文件 - 存储所有缓存项的信息
    private val metadataFile: File by lazy {
        File(cacheDir, "cache_metadata.json")
    }
    
    // 线程锁
    private val mutex = Mutex()
    
    // JSON 序列化器
    private val json = Json {
        // ignoreUnknownKeys lets metadata or payloads with extra fields still decode instead of
        // throwing.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
    
    // 内存中的元数据副本（用于快速访问）
    private var metadata = CacheMetadataCollection()

    /**
     * Runs in the constructor on the caller's thread and outside the mutex, so the first
     * getInstance call does blocking file I/O.
     */
    init {
        // 初始化时加载元数据
        loadMetadata()
    }
    
    /**
     * 缓存元数据项
     */
    @Serializable
    private data class CacheMetadata(
        val key: String,
        val timestamp: Long,
        val ttl: Long,  // Time To Live in milliseconds
        val lastAccessed: Long,
        val fileSize: Long  // 实际数据文件大小
    ) {
        fun isExpired(): Boolean {
            val now = System.currentTimeMillis()
            // A start time later than now, as after a clock change, counts as expired. With
            // timestamp 1000 and ttl 500, now 1500 gives 500, which is not greater than 500, so
            // the entry is still valid; now 1501 expires it.
            return if (now < timestamp) true else now - timestamp > ttl
        }
        
        fun isValid(): Boolean = !isExpired()
    }
    
    /**
     * 元数据集合
     */
    @Serializable
    private data class CacheMetadataCollection(
        val items: MutableMap<String, CacheMetadata> = mutableMapOf()
    )
    
    /**
     * 获取缓存数据
     */
    suspend fun getString(key: String): String? {
        return withContext(Dispatchers.IO) {
            getDataInternal(key) { jsonString -> json.decodeFromString<String>(jsonString) }
        }
    }

    suspend fun getTriple(key: String): Triple<Int, Int, Int>? {
        return withContext(Dispatchers.IO) {
            getDataInternal(key) { jsonString ->
                val statsTriple = json.decodeFromString<SerializableTriple>(jsonString)
                Triple(statsTriple.first, statsTriple.second, statsTriple.third)
            }
        }
    }

    suspend fun getStatsPair(key: String): Pair<Long, Double>? {
        return withContext(Dispatchers.IO) {
            getDataInternal(key) { jsonString ->
                val statsPair = json.decodeFromString<SerializablePair>(jsonString)
                Pair(statsPair.first, statsPair.second)
            }
        }
    }

    suspend fun getIntList(key: String): List<Int>? {
        return withContext(Dispatchers.IO) {
            getDataInternal(key) { jsonString -> json.decodeFromString<List<Int>>(jsonString) }
        }
    }

    /**
     * 通用缓存保存接口
     */
    suspend fun put(key: String, data: Any, ttl: Long) {
        // A Triple or Pair whose elements are not exactly Int/Int/Int or Long/Double matches its
        // branch but stores nothing and logs nothing.
        withContext(Dispatchers.IO) {
            when (data) {
                is Triple<*, *, *> -> {
                    val (first, second, third) = data
                    if (first is Int && second is Int && third is Int) {
                        putTriple(key, data as Triple<Int, Int, Int>, ttl)
                    }
                }
                is Pair<*, *> -> {
                    val (first, second) = data
                    if (first is Long && second is Double) {
                        putStatsPair(key, data as Pair<Long, Double>, ttl)
                    }
                }
                is List<*> -> {
                    // The all-Int check uses the runtime elements, so an empty list is stored as
                    // an Int list. Any other list is stored as strings via toString, and none of
                    // the typed getters here reads a string list back.
                    if ((data as List<*>).all { it is Int }) {
                        val intList = data as List<Int>
                        putIntList(key, intList, ttl)
                    } else {
                        val stringList = data.map { it.toString() }
                        putStringList(key, stringList, ttl)
                    }
                }
                is String -> {
                    putString(key, data, ttl)
                }
                else -> {
                    println("DiskCache: Unsupported data type for key '$key': ${data::class.simpleName}")
                }
            }
        }
    }

    private suspend fun putString(key: String, data: String, ttl: Long) {
        withContext(Dispatchers.IO) {
            putDataInternal(key, data, ttl) { value -> json.encodeToString(value) }
        }
    }

    private suspend fun putIntList(key: String, data: List<Int>, ttl: Long) {
        withContext(Dispatchers.IO) {
            putDataInternal(key, data, ttl) { value -> json.encodeToString(value) }
        }
    }

    private suspend fun putStringList(key: String, data: List<String>, ttl: Long) {
        withContext(Dispatchers.IO) {
            putDataInternal(key, data, ttl) { value -> json.encodeToString(value) }
        }
    }

    private suspend fun putTriple(key: String, data: Triple<Int, Int, Int>, ttl: Long) {
        withContext(Dispatchers.IO) {
            val triple = SerializableTriple(first = data.first, second = data.second, third = data.third)
            putDataInternal(key, triple, ttl) { value -> json.encodeToString(value) }
        }
    }

    private suspend fun putStatsPair(key: String, data: Pair<Long, Double>, ttl: Long) {
        withContext(Dispatchers.IO) {
            val statsPair = SerializablePair(first = data.first, second = data.second)
            putDataInternal(key, statsPair, ttl) { value -> json.encodeToString(value) }
        }
    }

    /**
     * 删除指定缓存
     */
    suspend fun remove(key: String) {
        withContext(Dispatchers.IO) {
            // The file is deleted before the map entry, and the metadata is saved last so the file
            // on disk matches the map.
            mutex.withLock {
                deleteCacheFile(key)
                metadata.items.remove(key)
                saveMetadata()

                println("DiskCache: Removed cache for key '$key'")
            }
        }
    }

    /**
     * 删除匹配前缀的缓存
     */
    suspend fun removeByPrefix(prefix: String) {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // filter copies the matching keys into a new list before anything is removed, so
                // the map is not changed while it is being iterated. An empty prefix matches every
                // key.
                val keysToRemove = metadata.items.keys.filter { it.startsWith(prefix) }

                keysToRemove.forEach { key ->
                    deleteCacheFile(key)
                    metadata.items.remove(key)
                }

                saveMetadata()
                println("DiskCache: Removed ${keysToRemove.size} cache items with prefix '$prefix'")
            }
        }
    }
    
    /**
     * 清理过期缓存
     */
    suspend fun cleanupExpired() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                val expiredKeys = metadata.items.entries
                    .filter { it.value.isExpired() }
                    .map { it.key }
                
                expiredKeys.forEach { key ->
                    deleteCacheFile(key)
                    metadata.items.remove(key)
                }
                
                // The metadata file is rewritten only when something was actually removed.
                if (expiredKeys.isNotEmpty()) {
                    saveMetadata()
                    println("DiskCache: Cleaned up ${expiredKeys.size} expired cache items")
                }
            }
        }
    }
    
    /**
     * 清空所有缓存
     */
    suspend fun clearAll() {
        withContext(Dispatchers.IO) {
            mutex.withLock {
                // Deletes every file with the cache suffix found in the directory, including files
                // with no metadata entry. The metadata file ends in .json, so it survives and is
                // rewritten as empty. listFiles returns null if the directory can't be listed, and
                // then no file is deleted.
                try {
                    // 删除所有缓存文件
                    cacheDir.listFiles()?.forEach { file ->
                        if (file.name.endsWith(".cache")) {
                            file.delete()
                        }
                    }
                    
                    // 清空元数据
                    val totalItems = metadata.items.size
                    metadata.items.clear()
                    saveMetadata()
                    
                    println("DiskCache: Cleared all disk cache ($totalItems items)")
                } catch (e: Exception) {
                    println("DiskCache: Failed to clear all cache: ${e.message}")
                }
            }
        }
    }
    
    /**
     * 获取缓存统计信息
     */
    suspend fun getCacheStats(): DiskCacheStats {
        return withContext(Dispatchers.IO) {
            mutex.withLock {
                val totalItems = metadata.items.size
                // Expired entries still count toward totalSizeBytes until they are read, cleaned
                // up or removed.
                val expiredItems = metadata.items.values.count { it.isExpired() }
                DiskCacheStats(
                    totalItems = totalItems,
                    validItems = totalItems - expiredItems,
                    expiredItems = expiredItems,
                    totalSizeBytes = metadata.items.values.sumOf { it.fileSize },
                    maxSizeBytes = 52428800L // 50 MB
                )
            }
        }
    }
    
    /**
     * 磁盘缓存统计信息
     */
    data class DiskCacheStats(
        val totalItems: Int,
        val validItems: Int,
        val expiredItems: Int,
        val totalSizeBytes: Long,
        val maxSizeBytes: Long
    ) {
        /**
         * For example, 26214400 of 52428800 bytes gives 50.0, and a zero maximum gives 0.0 instead
         * of dividing by zero.
         */
        val usagePercentage: Double
            get() = if (maxSizeBytes > 0) (totalSizeBytes.toDouble() / maxSizeBytes) * 100 else 0.0
    }
    
    // ============ 私有实现方法 ============

    private suspend fun <T> getDataInternal(key: String, deserializer: (String) -> T): T? {
        return mutex.withLock {
            // This local val shadows the metadata field, so this.metadata is needed below to reach
            // the shared collection.
            val metadata = this.metadata.items[key] ?: return@withLock null

            // An expired entry is removed on read, so later lookups and stats no longer see it.
            if (metadata.isExpired()) {
                deleteCacheFile(key)
                this.metadata.items.remove(key)
                saveMetadata()
                return@withLock null
            }

            val cacheFile = getCacheFile(key)
            // A metadata entry whose file is gone, for example after a failed write, is dropped
            // here.
            if (!cacheFile.exists()) {
                this.metadata.items.remove(key)
                saveMetadata()
                return@withLock null
            }

            try {
                val jsonString = cacheFile.readText()
                val data = deserializer(jsonString)

                // Refreshing lastAccessed is what orders eviction in cleanupOldestItems, and it
                // costs a full metadata rewrite on every successful read.
                val updatedMetadata = metadata.copy(lastAccessed = System.currentTimeMillis())
                this.metadata.items[key] = updatedMetadata
                saveMetadata()

                println("DiskCache: Loaded data for key '$key'")
                data

            } catch (e: Exception) {
                println("DiskCache: Failed to read data for key '$key': ${e.message}")
                deleteCacheFile(key)
                this.metadata.items.remove(key)
                saveMetadata()
                null
            }
        }
    }

    private suspend fun <T> putDataInternal(key: String, data: T, ttl: Long, serializer: (T) -> String) {
        mutex.withLock {
            try {
                val cacheFile = getCacheFile(key)
                val jsonString = serializer(data)
                // The recorded size is the encoded byte count of the text, which can be larger
                // than the string length for non-ASCII data.
                val fileSize = jsonString.toByteArray().size.toLong()

                // The file is written before the metadata entry. If serializing or writing throws,
                // the catch deletes the file but leaves any earlier entry in place, and the next
                // read then finds no file.
                cacheFile.writeText(jsonString)

                // Overwriting a key resets its timestamp, so the TTL starts again from this write.
                val metadata = CacheMetadata(
                    key = key,
                    timestamp = System.currentTimeMillis(),
                    ttl = ttl,
                    lastAccessed = System.currentTimeMillis(),
                    fileSize = fileSize
                )

                this.metadata.items[key] = metadata
                saveMetadata()

                // The entry just written has the newest lastAccessed, so it is evicted last.
                checkAndCleanup()

                // TTL is shown in whole minutes by integer division: 90000 ms prints as 1min.
                println("DiskCache: Saved data for key '$key' (TTL: ${ttl / (60 * 1000)}min)")

            } catch (e: Exception) {
                println("DiskCache: Failed to save data for key '$key': ${e.message}")
                try {
                    deleteCacheFile(key)
                } catch (deleteError: Exception) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * 获取缓存文件路径。
     */
    private fun getCacheFile(key: String): File {
        // 清理key，确保文件名安全
        val safeKey = key.replace(Regex("[^a-zA-Z0-9_-]"), "_")
        // For example, the key "user:42/day" becomes the file "user_42_day.cache".
        return File(cacheDir, "$safeKey$CACHE_FILE_EXTENSION")
    }

    /**
     * 加载元数据。
     */
    private fun loadMetadata() {
        try {
            if (metadataFile.exists()) {
                val jsonStr = metadataFile.readText()
                // The decoded collection replaces the field, so the map in memory is the decoded
                // MutableMap.
                metadata = json.decodeFromString<CacheMetadataCollection>(jsonStr)
                println("DiskCache: Loaded metadata for ${metadata.items.size} cache items")
            }
        } catch (e: Exception) {
            println("DiskCache: Failed to load metadata, starting fresh: ${e.message}")
            // Any data files left from before stay on disk without entries until clearAll deletes
            // them by suffix.
            metadata = CacheMetadataCollection() // 创建新的空元数据
        }
    }

    /**
     * 删除缓存文件
     */
    private fun deleteCacheFile(key: String) {
        val cacheFile = getCacheFile(key)
        if (cacheFile.exists()) {
            cacheFile.delete()
        }
    }
    
    /**
     * 保存元数据到文件
     */
    private fun saveMetadata() {
        // Callers in this class call this while holding the mutex. A failed write is swallowed, so
        // the file can fall behind the map until the next successful save.
        try {
            val metadataJson = json.encodeToString(metadata)
            metadataFile.writeText(metadataJson)
        } catch (e: Exception) {
            // ignore
        }
    }
    
    /**
     * 检查并清理缓存（如果超过大小限制）
     */
    private fun checkAndCleanup() {
        val totalSize = metadata.items.values.sumOf { it.fileSize }
        val maxSize = 52428800L // 50 MB
        
        // With maxSize 52428800, cleanup starts above 47185920 bytes and, in cleanupOldestItems,
        // evicts down to 36700160. Called only from putDataInternal, while the lock is held.
        if (totalSize > maxSize * 0.9) { // 当使用率超过90%时开始清理
            // 清理最久未访问的项，直到大小降到70%
            val targetSize = (maxSize * 0.7).toLong()
            cleanupOldestItems(totalSize, targetSize)
        }
    }

    /**
     * 按最近访问时间从旧到新删除缓存项，直到总大小不超过目标大小
     */
    private fun cleanupOldestItems(totalSize: Long, targetSize: Long) {
        // sortedBy builds a separate list, so removing entries from the map inside the loop
        // doesn't disturb iteration.
        val sortedItems = metadata.items.entries.sortedBy { it.value.lastAccessed }
        
        var currentSize = totalSize
        for ((key, item) in sortedItems) {
            // Checked before each removal: starting at 48000000, oldest items are removed until
            // the running total is at most 36700160, and items not reached are kept.
            if (currentSize <= targetSize) break
            
            deleteCacheFile(key)
            metadata.items.remove(key)
            currentSize -= item.fileSize
        }
        
        // Saved once after the loop rather than once per removal.
        saveMetadata()
    }
}
