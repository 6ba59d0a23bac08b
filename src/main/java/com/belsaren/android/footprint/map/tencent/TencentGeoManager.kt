/*
 * Reverse-geocodes coordinates into addresses and optional nearby POI names using the Tencent
 * geocoder web service, with an in-memory LRU cache in front of a Realm disk cache. Lookups check
 * memory, then the disk row for the same rounded coordinate key, then join an identical request
 * already in flight, and only then call the network. Results go into memory first and then to
 * disk. Custom POI names are written to the Realm row and mirrored into memory, and deleting one
 * forces a fresh POI lookup. The two top-level functions run inside Realm write transactions
 * opened by the manager.
 */
package com.belsaren.android.footprint.map.tencent

import android.content.Context
import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.ext.query
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Process-wide singleton reached only through getInstance. Public lookups switch to Dispatchers.IO
 * because the HTTP call and the Realm reads block.
 */
class TencentGeoManager private constructor(internal val context: Context) {

    /**
     * Guards memCache. The map is access-ordered, so even a get reorders entries, and reads also
     * need the lock.
     */
    private val memMutex = Mutex()
    /**
     * Despite the name, this lock guards only linkedCache. The Realm writes in this class do not
     * take it.
     */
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

    /**
     * hasPoi records that a POI lookup was done. It can be true with an empty poiName when the
     * service returned no usable POI, and that still counts as a cache hit for reverseGeoWithPoi.
     */
    internal data class CacheEntry(
        val address: AddressInfo,
        val poiName: String,
        val poiCategory: String,
        val hasPoi: Boolean,
        val isUserDefined: Boolean = false
    )

    // Access-ordered LRU cache holding at most 256 entries
    private val memCache = object : LinkedHashMap<String, CacheEntry>(256, 0.75f, true) {
        // Returning true after an insert pushes size to 257 evicts the least recently accessed
        // entry.
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, CacheEntry>?): Boolean = size > 256
    }

    // Requests in flight, keyed by "addr:" / "poi:" prefixed coordinate keys
    private val linkedCache = mutableMapOf<String, CompletableDeferred<Any?>>()

    companion object {
        @Volatile
        private var instance: TencentGeoManager? = null

        // Double-checked locking: the volatile read skips the lock once the instance exists. Only
        // the application context is kept, so a short-lived Context passed in is not retained.
        fun getInstance(context: Context): TencentGeoManager {
            return instance ?: synchronized(this) {
                instance ?: TencentGeoManager(context.applicationContext).also { instance = it }
            }
        }
    }

    /**
     * Calls are synchronous execute() calls, so each lookup can block its IO thread for up to 10
     * seconds to connect and 10 more to read.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /** The Tencent web-service key, from manifest meta-data TencentMapSDK (also used by place search). */
    internal val apiKey: String by lazy(TencentApiKeyReader(this))

    /**
     * Keys round to four decimals, about 11 metres of latitude, so nearby points share one cache
     * row. For example, lat 39.90873, lng 116.39748 gives "116.3975,39.9087".
     */
    private fun formatCoordKey(lat: Double, lng: Double): String = String.format(Locale.US, "%.4f,%.4f", lng, lat)

    /**
     * Disk hits are returned to the caller, which puts them into memCache. Any read failure is logged and treated as
     * a miss, so the caller falls back to the network.
     */
    private fun readCacheEntry(key: String): CacheEntry? {
        // Runs a blocking Realm query on the caller's thread. The public callers reach it from
        // Dispatchers.IO.
        try {
            val realm = RealmModelManager.getInstance(context).realm
            val result = realm.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

            result?.let { cache ->
                val address = cache.address
                // Rebuilds the text when the stored address is empty. For example, "Beijing",
                // "Beijing", "Dongcheng" loses the duplicate under distinct and joins with no
                // separator to "BeijingDongcheng".
                val fallback = listOf(
                    cache.province,
                    cache.city,
                    cache.district,
                    cache.street,
                    cache.streetNumber
                ).filter { it.isNotEmpty() }
                    .distinct()
                    .joinToString("")

                val addressInfo = AddressInfo(
                    nation = cache.nation,
                    province = cache.province,
                    city = cache.city,
                    district = cache.district,
                    street = cache.street,
                    streetNumber = cache.streetNumber,
                    address = if (address.isNotEmpty()) address else fallback
                )
                return CacheEntry(
                    address = addressInfo,
                    poiName = cache.poiName,
                    poiCategory = cache.poiCategory,
                    hasPoi = cache.hasPoi,
                    isUserDefined = cache.userDefined
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private suspend fun memGet(key: String): CacheEntry? {
        memMutex.withLock {
            return memCache[key]
        }
    }

    private suspend fun memPut(key: String, entry: CacheEntry) {
        memMutex.withLock {
            memCache[key] = entry
        }
    }

    /**
     * Returns null when the component block is missing or nation is empty, so such results are
     * neither returned nor cached.
     */
    private fun parseAddressInfo(resultObj: JSONObject): AddressInfo? {
        val comp = resultObj.optJSONObject("address_component") ?: return null
        val nation = comp.optString("nation")
        if (nation.isEmpty()) return null
        val province = comp.optString("ad_level_1") ?: ""
        val city = comp.optString("ad_level_3") ?: ""
        val district = comp.optString("ad_level_4") ?: ""
        val street = comp.optString("street") ?: ""
        val streetNumber = comp.optString("street_number") ?: ""
        var address = resultObj.optString("address")
        var recommend = ""
        val formatted = resultObj.optJSONObject("formatted_addresses")
        if (formatted != null) {
            val rec = formatted.optString("recommend")
            if (rec != null) recommend = rec
        }
        // Prefer "address", then the recommended formatted address, then the joined components
        if (address.isEmpty()) {
            address = if (recommend.isNotEmpty()) {
                recommend
            } else {
                listOf(province, city, district, street, streetNumber).filter { it.isNotEmpty() }
                    .distinct()
                    .joinToString("")
            }
        }
        return AddressInfo(
            nation = nation,
            province = province,
            city = city,
            district = district,
            street = street,
            streetNumber = streetNumber,
            address = address
        )
    }

    /**
     * Returns the title and category of one POI, or two empty strings when none qualifies. Entries
     * without a title are skipped.
     */
    private fun pickNearestPoi(resultObj: JSONObject): Pair<String, String> {
        val pois = resultObj.optJSONArray("pois") ?: return Pair(
            "",
            ""
        )
        if (pois.length() == 0) return Pair("", "")

        var bestIndex: Int? = null
        // Starting at the road score means the first non-road POI always wins. A road POI wins
        // only if its distance beats the current best. A road entry that lacks _distance keeps
        // Double.MAX_VALUE and therefore never becomes the pick.
        var bestScore = 1
        var bestDistance = Double.MAX_VALUE

        for (i in 0 until pois.length()) {
            val poi = pois.optJSONObject(i) ?: continue
            val title = poi.optString("title")
            if (title.isNullOrEmpty()) continue
            val category = poi.optString("category") ?: ""
            val distance = poi.optDouble("_distance", Double.MAX_VALUE)

            // A POI scores 1 (road-like) when its category contains one of the listed markers or
            // its title ends in one of the two listed characters.
            val isRoadish = category.contains("道路") ||
                    category.contains("交通设施") ||
                    category.contains("路口") ||
                    title.endsWith("路") ||
                    title.endsWith("街")
            val score = if (isRoadish) 1 else 0

            // Non-road POIs win over roads; otherwise the nearer one wins
            val isBetter = if (bestScore == 1 && score == 0) {
                true
            } else if (bestScore == 0 && score == 1) {
                false
            } else {
                distance < bestDistance
            }

            if (isBetter) {
                bestScore = score
                bestIndex = i
                bestDistance = distance
            }
        }

        // Worked case: a road at 20 m is taken first (20 < MAX_VALUE). A shop at 80 m then
        // replaces it because its score is 0. A road at 5 m cannot replace the shop.
        val idx = bestIndex ?: return Pair("", "")
        val poi = pois.optJSONObject(idx) ?: return Pair("", "")
        val title = poi.optString("title") ?: ""
        val category = poi.optString("category") ?: ""
        return Pair(title, category)
    }

    private fun requestGeocode(lat: Double, lng: Double, needPoi: Boolean): JSONObject? {
        // The web service takes GCJ-02: the stored WGS-84 point is converted first, and the query
        // string sends latitude first, then longitude.
        val (gcjLng, gcjLat) = CoordinateConverter.convert(lng, lat)

        // The key is read lazily on first use. A missing key makes every network lookup return
        // null.
        if (apiKey.isEmpty()) {
            println("TencentGeoManager: API Key is missing")
            return null
        }

        try {
            var urlStr =
                "${PrefsStore.sharedInstance.tencentWebServiceBaseUrl}/ws/geocoder/v1/?location=$gcjLat,$gcjLng&key=$apiKey"
            if (needPoi) {
                urlStr += "&get_poi=1&poi_options=policy%3D2%3Bradius%3D500%3Bpage_size%3D5"
            }

            val request = Request.Builder().url(urlStr).build()
            val response = httpClient.newCall(request).execute()
            val body = response.body?.string()

            // Logs, then returns null for a non-2xx code or an empty body. The caller caches
            // nothing in that case.
            if (!response.isSuccessful || body.isNullOrEmpty()) {
                println("TencentGeoManager: HTTP request failed code=${response.code}")
                return null
            }

            val json = JSONObject(body)
            val status = json.optInt("status")
            // Any nonzero status in the JSON is treated as a failure, even when HTTP succeeded.
            if (status != 0) {
                println("TencentGeoManager: API error status=${status} msg=${json.optString("message")}")
                return null
            }

            return json.optJSONObject("result")
        } catch (e: Exception) {
            e.printStackTrace()
            println("TencentGeoManager: Exception ${e.message}")
            return null
        }
    }

    /** Address only: an existing row keeps its POI fields (GeoCacheWriter kind 1). */
    private fun saveToDiskIfNotPoi(key: String, entry: CacheEntry) {
        try {
            // Timestamps are stored in whole seconds since the epoch.
            RealmModelManager.getInstance(context).realm.writeBlocking(GeoCacheWriter(key, entry, System.currentTimeMillis() / 1000, 1))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** With POI: a user-defined POI name on an existing row is kept (GeoCacheWriter kind 0). */
    private fun saveToDiskWithPoi(key: String, entry: CacheEntry) {
        try {
            RealmModelManager.getInstance(context).realm.writeBlocking(GeoCacheWriter(key, entry, System.currentTimeMillis() / 1000, 0))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    data class PoiAddressInfo(
        val address: AddressInfo,
        val poiName: String = "",
        val poiCategory: String = "",
        val isUserDefined: Boolean = false
    )

    /**
     * Returns the POI name found by the refreshed lookup. It returns null if no POI could be
     * fetched or if any step throws.
     */
    suspend fun deleteCustomPoiName(lat: Double, lng: Double): String? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)
        try {
            RealmModelManager.getInstance(context).realm.write {
                resetCustomPoi(
                    geoKey = geoKey,
                    realm = this
                )
            }
            // Without this removal, the memory entry that still holds the custom name would answer
            // the next lookup.
            memMutex.withLock { memCache.remove(geoKey) }
            // The reset row now has hasPoi false, so this lookup skips the disk copy and goes to
            // the network.
            val refreshed = reverseGeoWithPoi(lat, lng)
            refreshed?.poiName
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * An empty name changes nothing. The Realm row is written first, and memory is updated only if
     * that write does not throw.
     */
    suspend fun updateCustomPoiName(lat: Double, lng: Double, newName: String) {
        withContext(Dispatchers.IO) {
            val geoKey = formatCoordKey(lat, lng)
            if (newName.isEmpty()) return@withContext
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

                // The disk read sees the row just upserted. The blank-address branch below runs
                // only when memory misses and that read also fails.
                val existingMem = memGet(geoKey) ?: readCacheEntry(geoKey)
                val newEntry = if (existingMem != null) {
                    existingMem.copy(poiName = newName, hasPoi = true, isUserDefined = true)
                } else {
                    CacheEntry(AddressInfo("", "", "", ""), newName, "", true, isUserDefined = true)
                }
                memPut(geoKey, newEntry)
                println("TencentGeoManager: Updated custom POI name for $geoKey to $newName")

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the address from any cache entry, with or without POI data. Failed lookups are not
     * cached, so the next call retries the network.
     */
    suspend fun reverseGeo(lat: Double, lng: Double): AddressInfo? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)

        // A memory hit here is not copied back to disk.
        memGet(geoKey)?.let { return@withContext it.address }

        readCacheEntry(geoKey)?.let {
            memPut(geoKey, it)
            return@withContext it.address
        }

        val addrKey = "addr:$geoKey"
        // Join a request that is already running for the same key
        val pending = diskMutex.withLock { linkedCache[addrKey] }
        if (pending != null) {
            // The caller that started the request completes the deferred in every path. A waiter
            // therefore gets either the address or null and does not hang.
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
            // Completing before the finally block removes the key lets every joined waiter receive
            // this value.
            deferred.complete(addressInfo)
            addressInfo

        } catch (e: Exception) {
            deferred.complete(null)
            null
        } finally {
            // Removing the key lets a later call start a new request, for example after a failure.
            diskMutex.withLock { linkedCache.remove(addrKey) }
        }
    }

    /**
     * Uses its own "poi:" in-flight key, so an address-only request for the same point is never
     * joined as if it carried POI data.
     */
    suspend fun reverseGeoWithPoi(lat: Double, lng: Double): PoiAddressInfo? = withContext(Dispatchers.IO) {
        val geoKey = formatCoordKey(lat, lng)

        // Entries cached by reverseGeo have hasPoi false and fall through to the disk check and
        // then the network.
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
                // The non-null assertion holds because addressInfo is non-null only when json was
                // non-null.
                val (poiName, poiCategory) = pickNearestPoi(json!!)

                // hasPoi is set true even when pickNearestPoi found nothing, so a point with no
                // POI is not requested again while cached.
                val entry = CacheEntry(addressInfo, poiName, poiCategory, true, false)
                memPut(geoKey, entry)
                saveToDiskWithPoi(geoKey, entry)

                // Network results are reported as not user-defined. Whether the disk row keeps an
                // earlier custom name depends on GeoCacheWriter, not on this value.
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

/**
 * Clears only the flags and leaves poiName in place. A missing row is left alone and nothing is
 * created.
 */
internal fun resetCustomPoi(
    geoKey: String,
    realm: MutableRealm
) {
    val existing = realm.query<GeoCacheRealmModel>("key == $0", geoKey).first().find()
    if (existing != null) {
        existing.userDefined = false
        existing.hasPoi = false
        existing.lastAccessSec = System.currentTimeMillis() / 1000
    }
}

/**
 * Must run inside a write transaction, because it mutates managed objects and calls copyToRealm.
 */
internal fun upsertCustomPoi(
    geoKey: String,
    newPoiName: String,
    nowSec: Long,
    realm: MutableRealm
) {
    val existing = realm.query<GeoCacheRealmModel>("key == $0", geoKey).first().find()
    // An existing row keeps its address columns and gets only its POI fields and timestamps
    // replaced.
    if (existing != null) {
        existing.poiName = newPoiName
        existing.userDefined = true
        existing.hasPoi = true
        existing.lastAccessSec = nowSec
        existing.cachedAtSec = nowSec
        return
    }

    // A new row gets only the key, the POI fields and the timestamps. Its address columns are not
    // set here, so a later readCacheEntry builds the address from whatever the model holds by
    // default.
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
