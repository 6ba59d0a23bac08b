/*
 * Looks up places for a keyword through a three-stage cascade: a place suggestion request, then a
 * place search request, then OpenStreetMap Nominatim. It returns the first stage that yields a
 * non-empty list. Each stage runs a blocking GET on Dispatchers.IO against a base URL read from
 * PrefsStore and parses the JSON reply into MapPoiInfo. Any failure becomes an empty list, which
 * lets control fall through to the next stage. The first two stages share the key from tencentKey
 * and exchange GCJ-02 coordinates, so the user's WGS-84 position is converted before sending and
 * results are converted back, while Nominatim coordinates are kept as they arrive.
 */
package com.belsaren.android.footprint.map.search

import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.belsaren.android.footprint.MyApplication
import com.belsaren.android.footprint.map.tencent.TencentGeoManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

object MapSearchManager {

    /** The same web-service key the reverse geocoder uses (manifest meta-data TencentMapSDK). */
    private fun tencentKey(): String = TencentGeoManager.getInstance(MyApplication.getInstance()).apiKey

    /**
     * Returns an empty list only when all three stages come back empty. A blank keyword, including
     * whitespace only, returns at once without any network call.
     */
    suspend fun searchPlace(keyword: String, userLat: Double?, userLng: Double?): List<MapPoiInfo> {
        if (keyword.isBlank()) return emptyList()

        // 级联搜索：1. 腾讯位置提示 (Suggestion)
        val suggestions = withContext(Dispatchers.IO) {
            try {
                // Form encoding turns spaces into '+' and non-ASCII characters into
                // percent-encoded UTF-8 bytes.
                val encoded = URLEncoder.encode(keyword, "UTF-8")
                val urlStr = buildString {
                    append(PrefsStore.sharedInstance.tencentWebServiceBaseUrl)
                    append("/ws/place/v1/suggestion?keyword=")
                    append(encoded)
                    append("&key=")
                    append(tencentKey())
                    // The location hint is added only when both coordinates are present and
                    // non-zero; a latitude of exactly 0.0 with a valid longitude sends no hint.
                    if (userLat != null && userLng != null && userLat != 0.0 && userLng != 0.0) {
                        // The converter takes longitude first and returns the pair in the same
                        // order, while the query parameter is written latitude first.
                        val (qLng, qLat) = CoordinateConverter.wgs84ToGcj02(userLng, userLat)
                        append("&location=")
                        append(qLat)
                        append(",")
                        append(qLng)
                    }
                }
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                // Connect and read each time out after 4 seconds; a timeout throws and ends in the
                // catch below as an empty list.
                conn.connectTimeout = 4000
                conn.readTimeout = 4000

                try {
                // On any non-200 code the error stream, if present, is closed and the stage yields
                // nothing.
                if (conn.responseCode == 200) {
                    val reader = conn.inputStream.bufferedReader(Charsets.UTF_8)
                    val resultStr = reader.use { it.readText() }
                    val json = JSONObject(resultStr)
                    // Only status 0 counts as success; a missing status reads as -1 and yields an
                    // empty list.
                    if (json.optInt("status", -1) == 0) {
                        // return@withContext leaves only the IO block with an empty list, and the
                        // finally below still disconnects.
                        val dataArr = json.optJSONArray("data") ?: return@withContext emptyList<MapPoiInfo>()
                        val resultList = ArrayList<MapPoiInfo>()
                        for (i in 0 until dataArr.length()) {
                            val obj = dataArr.getJSONObject(i)
                            val title = obj.optString("title", "")
                            val address = obj.optString("address", "")
                            val locObj = obj.optJSONObject("location")
                            // Entries without a location object are dropped; the others are
                            // converted from GCJ-02 back to WGS-84 before being stored.
                            if (locObj != null) {
                                val qLat = locObj.optDouble("lat", 0.0)
                                val qLng = locObj.optDouble("lng", 0.0)
                                val (wLng, wLat) = CoordinateConverter.gcj02ToWgs84(qLng, qLat)
                                resultList.add(
                                    MapPoiInfo(
                                        name = title,
                                        address = address,
                                        wgsLat = wLat,
                                        wgsLng = wLng
                                    )
                                )
                            }
                        }
                        resultList
                    } else emptyList()
                } else {
                    conn.errorStream?.close()
                    emptyList<MapPoiInfo>()
                }
                } finally {
                    // Runs after every outcome, including a JSON parse exception, before the outer
                    // catch logs it.
                    conn.disconnect()
                }
            } catch (e: Exception) {
                // Any exception becomes an empty list, so a network or parse error in this stage
                // moves the search on to the next request.
                e.printStackTrace()
                emptyList()
            }
        }
        // A non-empty suggestion list ends the search here, and later stages never run.
        if (suggestions.isNotEmpty()) return suggestions

        // 级联搜索：2. 腾讯地点搜索 (Search)
        val tencentSearch = withContext(Dispatchers.IO) {
            try {
                // A TreeMap sorts keys, so the query always reads boundary, key, keyword, orderby,
                // output in that order whatever order they are set in.
                val params = java.util.TreeMap<String, String>()
                params["keyword"] = keyword
                params["key"] = tencentKey()
                params["output"] = "json"

                if (userLat != null && userLng != null && userLat != 0.0 && userLng != 0.0) {
                    val (qLng, qLat) = CoordinateConverter.wgs84ToGcj02(userLng, userLat)
                    // Results are limited to within 50000 metres of the converted user position
                    // and sorted by distance.
                    params["boundary"] = "nearby($qLat,$qLng,50000,1)" // 优先周边 50 公里以内
                    params["orderby"] = "distance"
                } else {
                    // Without a usable user position, the search covers the whole country and no
                    // distance ordering is requested.
                    params["boundary"] = "region(全国,1)"
                }

                // Each value is encoded, so the commas and parentheses in the boundary are
                // percent-encoded while the keys stay literal.
                val query = params.entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
                val urlStr = "${PrefsStore.sharedInstance.tencentWebServiceBaseUrl}/ws/place/v1/search?$query"
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                conn.connectTimeout = 4000
                conn.readTimeout = 4000

                try {
                if (conn.responseCode == 200) {
                    val reader = conn.inputStream.bufferedReader(Charsets.UTF_8)
                    val resultStr = reader.use { it.readText() }
                    val json = JSONObject(resultStr)
                    if (json.optInt("status", -1) == 0) {
                        val dataArr = json.optJSONArray("data") ?: return@withContext emptyList<MapPoiInfo>()
                        val resultList = ArrayList<MapPoiInfo>()
                        for (i in 0 until dataArr.length()) {
                            val obj = dataArr.getJSONObject(i)
                            val title = obj.optString("title", "")
                            val address = obj.optString("address", "")
                            val locObj = obj.optJSONObject("location")
                            if (locObj != null) {
                                val qLat = locObj.optDouble("lat", 0.0)
                                val qLng = locObj.optDouble("lng", 0.0)
                                val (wLng, wLat) = CoordinateConverter.gcj02ToWgs84(qLng, qLat)
                                resultList.add(
                                    MapPoiInfo(
                                        name = title,
                                        address = address,
                                        wgsLat = wLat,
                                        wgsLng = wLng
                                    )
                                )
                            }
                        }
                        resultList
                    } else emptyList()
                } else {
                    conn.errorStream?.close()
                    emptyList<MapPoiInfo>()
                }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
        // This stage is reached only if the suggestion request gave nothing, and it ends the
        // cascade when it finds anything.
        if (tencentSearch.isNotEmpty()) return tencentSearch

        // 级联兜底：3. OpenStreetMap Nominatim
        return withContext(Dispatchers.IO) {
            try {
                val encoded = URLEncoder.encode(keyword, "UTF-8")
                // Nominatim is queried by keyword alone with no user position, and limit=10 caps
                // the reply at ten places.
                val urlStr = "${PrefsStore.sharedInstance.nominatimBaseUrl}/search?q=$encoded&format=json&addressdetails=1&limit=10"
                val conn = URL(urlStr).openConnection() as HttpURLConnection
                conn.requestMethod = "GET"
                // Timeouts here are 3 seconds, shorter than the two earlier requests.
                conn.connectTimeout = 3000
                conn.readTimeout = 3000
                // Sends a fixed User-Agent that names the app with every request.
                conn.setRequestProperty("User-Agent", "FootPrint-Android-App")

                try {
                if (conn.responseCode == 200) {
                    val reader = conn.inputStream.bufferedReader(Charsets.UTF_8)
                    val resultStr = reader.use { it.readText() }
                    // The reply is a top-level JSON array with no status field, so any 200
                    // response is parsed directly.
                    val jsonArray = JSONArray(resultStr)
                    val resultList = ArrayList<MapPoiInfo>()
                    for (i in 0 until jsonArray.length()) {
                        val obj = jsonArray.getJSONObject(i)
                        val displayName = obj.optString("display_name", "")
                        // The name is the text before the first comma of display_name, so "A, B,
                        // C" gives the name "A", while the address keeps the whole string.
                        val name = displayName.split(",").firstOrNull() ?: keyword
                        val address = obj.optString("display_name", "")
                        // optDouble also parses coordinates sent as numeric strings and falls back
                        // to 0.0 when a value is missing or cannot be parsed.
                        val lat = obj.optDouble("lat", 0.0)
                        val lng = obj.optDouble("lon", 0.0)
                        // A place is dropped if either coordinate is exactly 0.0. Kept values are
                        // stored as they arrive, with no GCJ-02 conversion.
                        if (lat != 0.0 && lng != 0.0) {
                            resultList.add(
                                MapPoiInfo(
                                    name = name,
                                    address = address,
                                    wgsLat = lat,
                                    wgsLng = lng
                                )
                            )
                        }
                    }
                    resultList
                } else {
                    conn.errorStream?.close()
                    emptyList<MapPoiInfo>()
                }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emptyList()
            }
        }
    }
}
