package app.browser

import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * WGS-84 (GPS, stored data, Mapbox) ↔ GCJ-02 (Tencent map, Tencent web service, Chinese map apps).
 * Every member takes and returns longitude first. Points outside China are returned unchanged,
 * since GCJ-02 only offsets positions inside it.
 */
object CoordinateConverter {
    private const val A = 6378245.0                  // Krasovsky 1940 semi-major axis
    private const val EE = 0.00669342162296594323    // its first eccentricity squared

    /** Inside the mainland-China box where GCJ-02 applies (this also decides the map engine). */
    @JvmStatic
    fun isInQINAO(lng: Double, lat: Double): Boolean = lng in 72.004..137.8347 && lat in 0.8293..55.8271

    /** True when a WGS-84 point needs the GCJ-02 offset. */
    @JvmStatic
    fun shouldConvert(lng: Double, lat: Double): Boolean = isInQINAO(lng, lat)

    /** WGS-84 → GCJ-02. */
    @JvmStatic
    fun convert(lng: Double, lat: Double): Pair<Double, Double> = wgs84ToGcj02(lng, lat)

    @JvmStatic
    fun wgs84ToGcj02(lng: Double, lat: Double): Pair<Double, Double> {
        if (!isInQINAO(lng, lat)) return Pair(lng, lat)
        val (dLng, dLat) = offset(lng, lat)
        return Pair(lng + dLng, lat + dLat)
    }

    /** GCJ-02 → WGS-84, by fixed-point iteration on the forward offset (error well under 1 cm). */
    @JvmStatic
    fun gcj02ToWgs84(lng: Double, lat: Double): Pair<Double, Double> {
        if (!isInQINAO(lng, lat)) return Pair(lng, lat)
        var wLng = lng
        var wLat = lat
        repeat(10) {
            val (gLng, gLat) = wgs84ToGcj02(wLng, wLat)
            val eLng = gLng - lng
            val eLat = gLat - lat
            wLng -= eLng
            wLat -= eLat
            if (abs(eLng) < 1e-9 && abs(eLat) < 1e-9) return Pair(wLng, wLat)
        }
        return Pair(wLng, wLat)
    }

    @JvmStatic
    fun wgsToGcj(lng: Double, lat: Double): Pair<Double, Double> = wgs84ToGcj02(lng, lat)

    @JvmStatic
    fun gcjToWgs(lng: Double, lat: Double): Pair<Double, Double> = gcj02ToWgs84(lng, lat)

    /** Stored (WGS-84) → Tencent map (GCJ-02). */
    @JvmStatic
    fun toMapCoordinates(lng: Double, lat: Double): Pair<Double, Double> = wgs84ToGcj02(lng, lat)

    /** Tencent map (GCJ-02) → stored (WGS-84). */
    @JvmStatic
    fun fromMapCoordinates(lng: Double, lat: Double): Pair<Double, Double> = gcj02ToWgs84(lng, lat)

    private fun offset(lng: Double, lat: Double): Pair<Double, Double> {
        var dLat = transformLat(lng - 105.0, lat - 35.0)
        var dLng = transformLng(lng - 105.0, lat - 35.0)
        val radLat = lat / 180.0 * PI
        var magic = sin(radLat)
        magic = 1 - EE * magic * magic
        val sqrtMagic = sqrt(magic)
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI)
        dLng = (dLng * 180.0) / (A / sqrtMagic * cos(radLat) * PI)
        return Pair(dLng, dLat)
    }

    private fun transformLat(x: Double, y: Double): Double {
        var ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(y * PI) + 40.0 * sin(y / 3.0 * PI)) * 2.0 / 3.0
        ret += (160.0 * sin(y / 12.0 * PI) + 320 * sin(y * PI / 30.0)) * 2.0 / 3.0
        return ret
    }

    private fun transformLng(x: Double, y: Double): Double {
        var ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * sqrt(abs(x))
        ret += (20.0 * sin(6.0 * x * PI) + 20.0 * sin(2.0 * x * PI)) * 2.0 / 3.0
        ret += (20.0 * sin(x * PI) + 40.0 * sin(x / 3.0 * PI)) * 2.0 / 3.0
        ret += (150.0 * sin(x / 12.0 * PI) + 300.0 * sin(x / 30.0 * PI)) * 2.0 / 3.0
        return ret
    }
}
