package com.belsaren.android.footprint.map.tencent

import android.content.Context
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class TencentGeoManager private constructor(private val context: Context) {

    private val memMutex = Mutex()
    private val diskMutex = Mutex()

    data class AddressInfo(
        val nation: String,
        val province: String,
        val city: String,
        val district: String,
        val street: String = "",
        val streetNumber: String = "",
        val address: String = ""
    )

    private data class CacheEntry(
        val address: AddressInfo,
        val poiName: String,
        val poiCategory: String,
        val hasPoi: Boolean,
        val isUserDefined: Boolean = false
    )

    // Access-ordered LRU cache holding at most 256 entries
    private val memCache = object : LinkedHashMap<String, CacheEntry>(256, 0.75f, true) {
        // Evicts the least recently used entry when the 257th is inserted, keeping the size at
        // 256.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CacheEntry>?): Boolean = size > 256
    }

    // Requests in flight, keyed by "addr:" / "poi:" prefixed coordinate keys
    private val linkedCache = mutableMapOf<String, CompletableDeferred<Any?>>()

    companion object {
        @Volatile
        private var instance: TencentGeoManager? = null

        fun getInstance(context: Context): TencentGeoManager {
            return instance ?: synchronized(this) {
                // The application context is kept so the singleton does not hold on to an
                // Activity; the second null check stops two threads from each creating an
                // instance.
                instance ?: TencentGeoManager(context.applicationContext).also { instance = it }
            }
        }
    }

    data class PoiAddressInfo(
        val address: AddressInfo,
        val poiName: String = "",
        val poiCategory: String = "",
        val isUserDefined: Boolean = false
    )

    private fun resetCustomPoi(
        geoKey: String,
        realm: MutableRealm
    ) {
        val existing = realm.query<GeoCacheRealmModel>("key == $0", geoKey).first().find()
        /**
         * With no stored row for the key there is nothing to reset and no row is created.
         */
        if (existing != null) {
            existing.userDefined = false
            existing.hasPoi = false
            existing.lastAccessSec = System.currentTimeMillis() / 1000
        }
    }

    private fun upsertCustomPoi(
        geoKey: String,
        newPoiName: String,
        nowSec: Long,
        realm: MutableRealm
    ) {
        val existing = realm.query<GeoCacheRealmModel>("key == $0", geoKey).first().find()
        if (existing != null) {
            existing.poiName = newPoiName
            existing.userDefined = true
            existing.hasPoi = true
            existing.lastAccessSec = nowSec
            existing.cachedAtSec = nowSec
            return
        }

        // A new row gets only the key and POI fields; its address fields stay at the model's
        // defaults.
        val entity = GeoCacheRealmModel().apply {
            key = geoKey
            poiName = newPoiName
            userDefined = true
            hasPoi = true
            cachedAtSec = nowSec
            lastAccessSec = nowSec
        }
        realm.copyToRealm(entity)
    }

    suspend fun deleteCustomPoiName(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)
        try {
            RealmModelManager.getInstance(context).realm.write {
                resetCustomPoi(
                    geoKey = geoKey,
                    realm = this
                )
            }
            // The disk row is reset first and the memory entry dropped next, so the refetch below
            // misses both caches and asks the service again.
            memMutex.withLock { memCache.remove(geoKey) }
            val refreshed = reverseGeoWithPoi(lat, lng)
            refreshed?.poiName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    suspend fun updateCustomPoiName(lat: Double, lng: Double, newName: String) {
        withContext(Dispatchers.IO) {
            val geoKey = formatCoordKey(lat, lng)
            // One timestamp in seconds, so cachedAtSec and lastAccessSec match on an insert.
            val nowSec = System.currentTimeMillis() / 1000

            try {
                RealmModelManager.getInstance(context).realm.write {
                    upsertCustomPoi(
                        geoKey = geoKey,
                        newPoiName = newName,
                        nowSec = nowSec,
                        realm = this
                    )
                }

                val existingMem = memGet(geoKey)
                val newEntry = if (existingMem != null) {
                    existingMem.copy(poiName = newName, hasPoi = true, isUserDefined = true)
                } else {
                    // With no cached address, a blank AddressInfo is stored; reverseGeo served
                    // from memory returns these empty fields until the entry is replaced or
                    // evicted.
                    CacheEntry(AddressInfo("", "", "", ""), newName, "", true, isUserDefined = true)
                }
                memPut(geoKey, newEntry)
                println("TencentGeoManager: Updated custom POI name for $geoKey to $newName")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun reverseGeo(lat: Double, lng: Double): AddressInfo? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)

        memGet(geoKey)?.let { return@withContext it.address }

        readCacheEntry(geoKey)?.let {
            memPut(geoKey, it)
            return@withContext it.address
        }

        val addrKey = "addr:$geoKey"
        // Join a request that is already running for the same key
        val pending = diskMutex.withLock { linkedCache[addrKey] }
        if (pending != null) {
            return@withContext pending.await() as? AddressInfo
        }
        val deferred = CompletableDeferred<Any?>()
        diskMutex.withLock { linkedCache[addrKey] = deferred }

        try {
            val json = requestGeocode(lat, lng, needPoi = false)
            val addressInfo = if (json != null) parseAddressInfo(json) else null
            if (addressInfo != null) {
                val entry = CacheEntry(addressInfo, "", "", false, false)
                memPut(geoKey, entry)
                saveToDiskIfNotPoi(geoKey, entry)
            }
            deferred.complete(addressInfo)
            addressInfo

        } catch (e: Exception) {
            // The deferred is completed before the finally block removes it, so joined callers
            // never wait forever when the request fails.
            deferred.complete(null)
            null
        } finally {
            diskMutex.withLock { linkedCache.remove(addrKey) }
        }
    }

    suspend fun reverseGeoWithPoi(lat: Double, lng: Double): PoiAddressInfo? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)

        // A memory entry without a POI is not enough here; it falls through to disk and then to a
        // POI request.
        memGet(geoKey)?.let {
            if (it.hasPoi) return@withContext PoiAddressInfo(it.address, it.poiName, it.poiCategory, it.isUserDefined)
        }

        readCacheEntry(geoKey)?.let {
            if (it.hasPoi) {
                memPut(geoKey, it)
                return@withContext PoiAddressInfo(it.address, it.poiName, it.poiCategory, it.isUserDefined)
            }
        }

        val poiKey = "poi:$geoKey"
        // Join a request that is already running for the same key
        val pending = diskMutex.withLock { linkedCache[poiKey] }
        if (pending != null) {
            return@withContext pending.await() as? PoiAddressInfo
        }
        val deferred = CompletableDeferred<Any?>()
        diskMutex.withLock { linkedCache[poiKey] = deferred }

        try {
            val json = requestGeocode(lat, lng, needPoi = true)
            val addressInfo = if (json != null) parseAddressInfo(json) else null
            val result = if (addressInfo == null) {
                null
            } else {
                // An entry is marked hasPoi even when the picked name is empty, so later calls are
                // served from cache and do not request again.
                val (poiName, poiCategory) = pickNearestPoi(json)

                val entry = CacheEntry(addressInfo, poiName, poiCategory, true, false)
                memPut(geoKey, entry)
                saveToDiskWithPoi(geoKey, entry)

                PoiAddressInfo(addressInfo, poiName, poiCategory, false)
            }
            deferred.complete(result)
            result

        } catch (e: Exception) {
            deferred.complete(null)
            null
        } finally {
            diskMutex.withLock { linkedCache.remove(poiKey) }
        }
    }

}
