/*
 * Stands in for the outside geocoding services the app calls (GUIDE §5): the Tencent location web
 * service (apis.map.qq.com: /ws/place/v1/suggestion, /ws/place/v1/search, /ws/geocoder/v1/) and
 * OpenStreetMap Nominatim (/search). A JDK HttpServer on 127.0.0.1 (port 0) that answers from the
 * place list shipped as plain JSON in stubs/places/places.json (class path places/places.json,
 * coordinates GCJ-02; Nominatim answers convert them to WGS-84). The app reaches it through its
 * prefs tencentWebServiceBaseUrl / nominatimBaseUrl (see [pointApp]).
 */
package servers.geocode

import android.content.Context
import app.browser.CoordinateConverter
import app.prefs.PrefsStore
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt
import servers.queryParams

class GeocodeServer : AutoCloseable {

    data class Place(val name: String, val address: String, val city: String, val province: String,
                     val category: String, val lat: Double, val lng: Double)

    val places: List<Place> = JSONObject(
        GeocodeServer::class.java.classLoader!!.getResource("places/places.json")!!.readText()
    ).getJSONArray("places").let { arr ->
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            Place(o.getString("name"), o.getString("address"), o.getString("city"), o.getString("province"),
                o.getString("category"), o.getDouble("lat"), o.getDouble("lng"))
        }
    }

    /** Every request path with its query, in order (lets a test see which service answered). */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex -> handle(ex) }
        start()
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    override fun close() = server.stop(0)

    /**
     * Points the app at this server: both base-URL prefs, and a web-service key in the manifest
     * meta-data TencentMapSDK (the shipped one is an empty placeholder, and the app sends no
     * request without a key). Call before the app's TencentGeoManager is first used.
     */
    fun pointApp(context: Context, tencentKey: String = "local-test-key") {
        PrefsStore.getSharedInstance().tencentWebServiceBaseUrl = baseUrl
        PrefsStore.getSharedInstance().nominatimBaseUrl = baseUrl
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putString("TencentMapSDK", tencentKey)
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        requests.add(path + (ex.requestURI.rawQuery?.let { "?$it" } ?: ""))
        val q = queryParams(ex.requestURI.rawQuery)
        val body: String = when (path.trimEnd('/')) {
            "/ws/place/v1/suggestion" -> tencent(q) { suggestion(q) }
            "/ws/place/v1/search" -> tencent(q) { search(q) }
            "/ws/geocoder/v1" -> tencent(q) { geocoder(q) }
            "/search" -> nominatimSearch(q).toString()
            else -> {
                ex.sendResponseHeaders(404, -1); ex.close(); return
            }
        }
        val bytes = body.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    /** The web service answers HTTP 200 with a status in the body; a request without a key is refused. */
    private fun tencent(q: Map<String, String>, answer: () -> JSONObject): String =
        if (q["key"].isNullOrEmpty()) JSONObject().put("status", 311).put("message", "key格式错误").toString()
        else try {
            answer().put("status", 0).put("message", "query ok").toString()
        } catch (e: IllegalArgumentException) {
            JSONObject().put("status", 310).put("message", "请求参数信息有误").toString()
        }

    private fun matches(keyword: String): List<Place> =
        places.filter { it.name.contains(keyword) || it.address.contains(keyword) || keyword.contains(it.name) }

    private fun latLng(s: String?): Pair<Double, Double>? =
        s?.split(",")?.takeIf { it.size >= 2 }?.let { Pair(it[0].trim().toDouble(), it[1].trim().toDouble()) }

    private fun poiJson(p: Place, from: Pair<Double, Double>? = null) = JSONObject()
        .put("id", p.name.hashCode().toString()).put("title", p.name).put("address", p.address)
        .put("category", p.category).put("province", p.province).put("city", p.city)
        .put("location", JSONObject().put("lat", p.lat).put("lng", p.lng))
        .also { o -> from?.let { o.put("_distance", distance(it.first, it.second, p.lat, p.lng)) } }

    private fun suggestion(q: Map<String, String>): JSONObject {
        val keyword = q["keyword"]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException()
        val at = latLng(q["location"])
        var found = matches(keyword)
        if (at != null) found = found.sortedBy { distance(at.first, at.second, it.lat, it.lng) }
        val pageSize = q["page_size"]?.toIntOrNull() ?: 10
        return JSONObject().put("count", found.size).put("data", JSONArray(found.take(pageSize).map { poiJson(it, at) }))
    }

    /** boundary nearby(lat,lng,radius[,auto_extend]) or region(name[,auto_extend]); orderby=distance sorts from the centre. */
    private fun search(q: Map<String, String>): JSONObject {
        val keyword = q["keyword"]?.takeIf { it.isNotBlank() } ?: throw IllegalArgumentException()
        val boundary = q["boundary"] ?: throw IllegalArgumentException()
        val args = boundary.substringAfter("(").substringBefore(")").split(",").map { it.trim() }
        var centre: Pair<Double, Double>? = null
        var found = matches(keyword)
        when {
            boundary.startsWith("nearby(") -> {
                centre = Pair(args[0].toDouble(), args[1].toDouble())
                val radius = args[2].toDouble()
                found = found.filter { distance(centre.first, centre.second, it.lat, it.lng) <= radius }
            }
            boundary.startsWith("region(") -> {
                val region = args[0]
                val inRegion = found.filter { region == "全国" || it.city.contains(region) || it.province.contains(region) }
                found = if (inRegion.isEmpty() && args.getOrNull(1) == "1") found else inRegion
            }
            else -> throw IllegalArgumentException()
        }
        if (centre != null && q["orderby"] == "distance") found = found.sortedBy { distance(centre.first, centre.second, it.lat, it.lng) }
        val pageSize = q["page_size"]?.toIntOrNull() ?: 10
        val page = (q["page_index"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        return JSONObject().put("count", found.size)
            .put("data", JSONArray(found.drop((page - 1) * pageSize).take(pageSize).map { poiJson(it, centre) }))
    }

    /**
     * Reverse geocoding of a GCJ-02 "lat,lng": the administrative parts come from the nearest city of
     * the list (none within 300 km gives status 347, no result); get_poi=1 adds the list's other
     * places within poi_options radius (default 1000 m), nearest first, at most page_size.
     */
    private fun geocoder(q: Map<String, String>): JSONObject {
        val (lat, lng) = latLng(q["location"]) ?: throw IllegalArgumentException()
        val city = places.filter { it.category == "城市" }.minByOrNull { distance(lat, lng, it.lat, it.lng) }
        if (city == null || distance(lat, lng, city.lat, city.lng) > 300_000) {
            return JSONObject().put("status", 347).put("message", "查询无结果")
        }
        val result = JSONObject()
            .put("location", JSONObject().put("lat", lat).put("lng", lng))
            .put("address", city.address)
            .put("formatted_addresses", JSONObject().put("recommend", city.address))
            .put("address_component", JSONObject()
                .put("nation", "中国").put("province", city.province).put("city", city.city).put("district", "")
                .put("ad_level_1", city.province).put("ad_level_2", city.city).put("ad_level_3", city.city)
                .put("ad_level_4", "").put("street", "").put("street_number", ""))
        if (q["get_poi"] == "1") {
            val options = (q["poi_options"] ?: "").split(";").filter { it.contains("=") }
                .associate { it.substringBefore("=") to it.substringAfter("=") }
            val radius = options["radius"]?.toDoubleOrNull() ?: 1000.0
            val pageSize = options["page_size"]?.toIntOrNull() ?: 10
            val near = places.filter { it.category != "城市" }
                .map { it to distance(lat, lng, it.lat, it.lng) }
                .filter { it.second <= radius }.sortedBy { it.second }.take(pageSize)
            result.put("poi_count", near.size).put("pois", JSONArray(near.map { poiJson(it.first, Pair(lat, lng)) }))
        }
        return JSONObject().put("result", result)
    }

    /** Nominatim search (format=json): a JSON array, coordinates WGS-84 as strings, at most limit entries. */
    private fun nominatimSearch(q: Map<String, String>): JSONArray {
        val text = q["q"]?.trim().orEmpty()
        if (text.isEmpty()) return JSONArray()
        val limit = q["limit"]?.toIntOrNull() ?: 10
        return JSONArray(matches(text).take(limit).map { p ->
            val (wLng, wLat) = CoordinateConverter.gcj02ToWgs84(p.lng, p.lat)
            val parts = listOf(p.name, p.city, p.province, "中国").distinct()
            JSONObject().put("place_id", p.name.hashCode().toLong() and 0xffffffffL)
                .put("lat", wLat.toString()).put("lon", wLng.toString())
                .put("name", p.name).put("display_name", parts.joinToString(", "))
                .put("type", p.category)
                .also { o ->
                    if (q["addressdetails"] == "1") o.put("address", JSONObject().put("city", p.city)
                        .put("state", p.province).put("country", "中国").put("country_code", "cn"))
                }
        })
    }

    /** Great-circle distance in metres. */
    private fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.toRadians(1.0)
        val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }
}
