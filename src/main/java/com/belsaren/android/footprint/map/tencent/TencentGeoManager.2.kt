package com.belsaren.android.footprint.map.tencent

import android.content.Context
import android.content.pm.PackageManager
import app.browser.CoordinateConverter
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.model.GeoCacheRealmModel
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class TencentGeoManager(private val context: Context) {
    companion object {
        @Volatile
        private var instance: TencentGeoManager? = null

        fun getInstance(context: Context): TencentGeoManager {
            return instance ?: synchronized(this) {
                // The application context is kept so the process-wide instance never holds an
                // Activity. The second null check inside the lock stops two threads that both
                // missed from building two instances.
                instance ?: TencentGeoManager(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    data class AddressInfo(
        val nation: String,
        val province: String,
        val city: String,
        val district: String,
        val street: String,
        val streetNumber: String,
        val address: String
    )

    data class CacheEntry(
        val addressInfo: AddressInfo,
        val poiName: String?,
        val poiCategory: String?,
        val hasPoi: Boolean,
        val isUserDefined: Boolean
    )

    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    private val apiKey: String by lazy {
        try {
            val appInfo = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA
            )
            // Missing metadata and a failed lookup both yield an empty key, which makes
            // requestGeocode return null before any network call.
            appInfo.metaData?.getString("TencentMapSDK") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * This holds every entry fetched from the network in this process and is never trimmed. All
     * access goes through memGet and memPut under memMutex.
     */
    private val memCache = LinkedHashMap<String, CacheEntry>()
    private val memMutex = Mutex()

    private val pendingRequests = LinkedHashMap<String, Any>()

    private val ioMutex = kotlinx.coroutines.sync.Mutex()

    /**
     * Keys round to four decimals, about 11 metres of latitude, so nearby points share one cache
     * row. For example, 116.39748, 39.90873 gives "116.3975,39.9087".
     */
    private fun formatCoordKey(lng: Double, lat: Double): String = String.format("%.4f,%.4f", lng, lat)

    /**
     * Disk hits are returned without entering memCache. Any read failure is logged and treated as
     * a miss, so the caller falls back to the network.
     */
    private fun readCacheEntry(key: String): CacheEntry? {
        try {
            val realm = RealmModelManager.getInstance(context).realm
            val result = realm.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

            result?.let { cache ->
                val address = cache.address
                // This is used only when the stored address is empty. distinct() drops a repeated
                // name, so province "A", city "A", district "B" gives "AB".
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
                    addressInfo = addressInfo,
                    poiName = cache.poiName,
                    poiCategory = cache.poiCategory,
                    hasPoi = cache.hasPoi,
                    isUserDefined = cache.isUserDefined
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

    private fun parseAddressInfo(resultObj: JSONObject): AddressInfo? {
        val comp = resultObj.optJSONObject("address_component") ?: return null
        val nation = comp.optString("nation")
        // An empty nation is treated as no usable result, so nothing is cached for this point.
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
     * Returns ("", "") when there is no POI list or no POI with a title. Callers read an empty
     * name as no POI.
     */
    private fun pickNearestPoi(resultObj: JSONObject): Pair<String, String> {
        val pois = resultObj.optJSONArray("pois") ?: return Pair(
            "",
            ""
        )
        if (pois.length() == 0) return Pair("", "")

        var bestIndex: Int? = null
        // Starting at the road score lets the first titled POI be taken by distance alone. A
        // road-like POI lacking _distance keeps Double.MAX_VALUE and cannot win that comparison.
        var bestScore = 1
        var bestDistance = Double.MAX_VALUE

        for (i in 0 until pois.length()) {
            val poi = pois.optJSONObject(i) ?: continue
            val title = poi.optString("title")
            if (title.isNullOrEmpty()) continue
            val category = poi.optString("category") ?: ""
            val distance = poi.optDouble("_distance", Double.MAX_VALUE)

            // Road-like means a road, traffic-facility or junction category, or a title ending in
            // a road or street suffix.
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

            // For example, a road at 10 m and a shop at 80 m give the shop, and two shops at 80 m
            // and 30 m give the one at 30 m. Equal distances keep the earlier entry.
            if (isBetter) {
                bestScore = score
                bestIndex = i
                bestDistance = distance
            }
        }

        val idx = bestIndex ?: return Pair("", "")
        val poi = pois.optJSONObject(idx) ?: return Pair("", "")
        val title = poi.optString("title") ?: ""
        val category = poi.optString("category") ?: ""
        return Pair(title, category)
    }

    /**
     * This blocks on the HTTP call; the public callers reach it only inside Dispatchers.IO.
     */
    private fun requestGeocode(lng: Double, lat: Double, withPoi: Boolean): JSONObject? {
        // Coordinates pass through CoordinateConverter before the request, and the query string
        // sends latitude first, then longitude.
        val (wgsLng, wgsLat) = CoordinateConverter.convert(lat, lng)

        if (apiKey.isEmpty()) {
            println("TencentGeoManager: API Key is missing")
            return null
        }

        try {
            var urlStr =
                "https://apis.map.qq.com/ws/geocoder/v1/?location=$wgsLat,$wgsLng&key=$apiKey"
            if (withPoi) {
                // The POI options are percent-encoded because they travel as one query parameter.
                urlStr += "&get_poi=1&poi_options=policy%3D2%3Bradius%3D500%3Bpage_size%3D5"
            }

            val request = Request.Builder().url(urlStr).build()
            val response = httpClient.newCall(request).execute()
            val body = response.body?.string()

            if (!response.isSuccessful || body.isNullOrEmpty()) {
                println("TencentGeoManager: HTTP request failed code=${response.code}")
                return null
            }

            // A 2xx reply can still carry a non-zero status; only status 0 yields the result
            // object.
            val json = JSONObject(body)
            val status = json.optInt("status")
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

    suspend fun reverseGeo(lng: Double, lat: Double): AddressInfo? {
        return withContext(Dispatchers.IO) {
            // 1. 获取缓存 Key
            val key = formatCoordKey(lng, lat)

            // 2. 优先查内存, 如果能命中, 则说明该坐标已处理过, 无需写入磁盘
            val memEntry = memGet(key)
            if (memEntry != null) {
                return@withContext memEntry.addressInfo
            }

            // 3. read disk (do not move cache to memory). If disk hit, return disk address.
            val cacheEntryFromDisk = readCacheEntry(key)
            if (cacheEntryFromDisk != null) {
                return@withContext cacheEntryFromDisk.addressInfo
            }

            // 4. request Tencent
            val resultObj = requestGeocode(lng, lat, withPoi = false) ?: return@withContext null
            val addressInfo = parseAddressInfo(resultObj) ?: return@withContext null

            // The address-only lookup stores empty POI strings and hasPoi false.
            val entry = CacheEntry(
                addressInfo = addressInfo,
                poiName = "",
                poiCategory = "",
                hasPoi = false,
                isUserDefined = false
            )

            // 5. write to both memory and disk (mem first)
            memPut(key, entry)
            saveToDiskIfNotPoi(key, entry)

            return@withContext addressInfo
        }
    }

    /**
     * This shares keys and memCache with reverseGeo. A point first resolved there comes back from
     * memory or disk with an empty poiName, and no POI request is made.
     */
    suspend fun reverseGeoWithPoi(lng: Double, lat: Double): CacheEntry? {
        return withContext(Dispatchers.IO) {
            val key = formatCoordKey(lng, lat)

            // 1. 优先查内存缓存, 命中则直接返回
            val memEntry = memGet(key)
            if (memEntry != null) {
                return@withContext memEntry
            }

            // 2. 查询磁盘缓存, 命中则直接返回
            val cacheEntryFromDisk = readCacheEntry(key)
            if (cacheEntryFromDisk != null) {
                return@withContext cacheEntryFromDisk
            }

            // 3. 当缓存没命中时, 再网络请求
            val resultObj = requestGeocode(lng, lat, withPoi = true) ?: return@withContext null
            val addressInfo = parseAddressInfo(resultObj) ?: return@withContext null

            // hasPoi below depends only on whether a titled POI was picked.
            val (poiName, poiCategory) = pickNearestPoi(resultObj)

            val entry = CacheEntry(
                addressInfo = addressInfo,
                poiName = poiName,
                poiCategory = poiCategory,
                hasPoi = poiName.isNotEmpty(),
                isUserDefined = false
            )

            // 4. 写入内存和磁盘
            memPut(key, entry)
            saveToDiskWithPoi(key, entry)

            return@withContext entry
        }
    }

    /**
     * This upserts by key inside one write transaction. On an existing row, POI fields change only
     * when the entry has a POI, so an address refresh keeps an earlier POI name.
     */
    private suspend fun saveToDiskIfNotPoi(key: String, entry: CacheEntry) {
        // With index fixed at 1, this path always clears isUserDefined on an existing row.
        val index = 1
        try {
            val realm = RealmModelManager.getInstance(context).realm
            // Timestamps are stored in whole seconds.
            val ts = System.currentTimeMillis() / 1000

            realm.write {
                val existing =
                    this.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

                if (existing != null) {
                    existing.apply {
                        nation = entry.addressInfo.nation
                        province = entry.addressInfo.province
                        city = entry.addressInfo.city
                        district = entry.addressInfo.district
                        street = entry.addressInfo.street
                        streetNumber = entry.addressInfo.streetNumber
                        address = entry.addressInfo.address
                        if (entry.hasPoi) {
                            poiName = entry.poiName
                            poiCategory = entry.poiCategory
                            hasPoi = true
                        }
                        updatedAt = ts
                        if (index == 1) {
                            isUserDefined = false
                        }
                        isLocal = true
                    }
                } else {
                    this.copyToRealm(GeoCacheRealmModel().apply {
                        this.key = key
                        this.nation = entry.addressInfo.nation
                        this.province = entry.addressInfo.province
                        this.city = entry.addressInfo.city
                        this.district = entry.addressInfo.district
                        this.street = entry.addressInfo.street
                        this.streetNumber = entry.addressInfo.streetNumber
                        this.address = entry.addressInfo.address
                        // New rows store null, not empty strings, for the POI fields when there is
                        // no POI.
                        this.poiName = if (entry.hasPoi) entry.poiName else null
                        this.poiCategory = if (entry.hasPoi) entry.poiCategory else null
                        this.hasPoi = entry.hasPoi
                        this.isUserDefined = false
                        this.updatedAt = ts
                        this.isLocal = true
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private suspend fun saveToDiskWithPoi(key: String, entry: CacheEntry) {
        // With index fixed at 0, this path keeps an existing row's isUserDefined flag.
        val index = 0
        try {
            val realm = RealmModelManager.getInstance(context).realm
            val ts = System.currentTimeMillis() / 1000

            realm.write {
                val existing =
                    this.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

                if (existing != null) {
                    existing.apply {
                        nation = entry.addressInfo.nation
                        province = entry.addressInfo.province
                        city = entry.addressInfo.city
                        district = entry.addressInfo.district
                        street = entry.addressInfo.street
                        streetNumber = entry.addressInfo.streetNumber
                        address = entry.addressInfo.address
                        if (entry.hasPoi) {
                            poiName = entry.poiName
                            poiCategory = entry.poiCategory
                            hasPoi = true
                        }
                        updatedAt = ts
                        if (index == 1) {
                            isUserDefined = false
                        }
                        isLocal = true
                    }
                } else {
                    this.copyToRealm(GeoCacheRealmModel().apply {
                        this.key = key
                        this.nation = entry.addressInfo.nation
                        this.province = entry.addressInfo.province
                        this.city = entry.addressInfo.city
                        this.district = entry.addressInfo.district
                        this.street = entry.addressInfo.street
                        this.streetNumber = entry.addressInfo.streetNumber
                        this.address = entry.addressInfo.address
                        this.poiName = if (entry.hasPoi) entry.poiName else null
                        this.poiCategory = if (entry.hasPoi) entry.poiCategory else null
                        this.hasPoi = entry.hasPoi
                        this.isUserDefined = false
                        this.updatedAt = ts
                        this.isLocal = true
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    suspend fun updateCustomPoiName(lng: Double, lat: Double, poiName: String) {
        withContext(Dispatchers.IO) {
            val key = formatCoordKey(lng, lat)
            // An empty name is ignored here; deleteCustomPoiName is the way to clear one.
            if (poiName.isEmpty()) return@withContext

            try {
                val realm = RealmModelManager.getInstance(context).realm
                val ts = System.currentTimeMillis() / 1000

                realm.write {
                    val existing =
                        this.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

                    if (existing != null) {
                        existing.apply {
                            this.poiName = poiName
                            this.hasPoi = true
                            this.isUserDefined = true
                            this.updatedAt = ts
                        }
                    } else {
                        // A row created here carries only the key and POI fields, since no address
                        // fields are set here, and readCacheEntry will still return it as a hit.
                        this.copyToRealm(GeoCacheRealmModel().apply {
                            this.key = key
                            this.poiName = poiName
                            this.hasPoi = true
                            this.isUserDefined = true
                            this.updatedAt = ts
                        })
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    suspend fun deleteCustomPoiName(lng: Double, lat: Double) {
        withContext(Dispatchers.IO) {
            val key = formatCoordKey(lng, lat)

            try {
                val realm = RealmModelManager.getInstance(context).realm

                realm.write {
                    val existing =
                        this.query(GeoCacheRealmModel::class, "key == $0", key).first().find()

                    // Does nothing when no row exists. The address fields stay, so the row still
                    // serves address lookups.
                    existing?.apply {
                        this.poiName = null
                        this.hasPoi = false
                        this.isUserDefined = false
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
