/*
 * Loads named polygon areas from a GeoJSON asset by streaming it and looks up which area contains
 * a point. loadFeatures walks the top-level "features" array, parseFeature reads each feature's
 * properties.name and geometry, and parsePolygon reads one ring of [x, y] positions.
 * findFeatureNameAt runs an even-odd ray-casting test over the parsed rings. Callers may keep the
 * loaded lists in the three public cache fields on the single instance.
 */
package com.belsaren.android.footprint.Manager

import android.content.Context
import android.util.JsonReader
import android.util.JsonToken
import java.io.InputStreamReader

/**
 * 纯本地地理数据管理器
 * 
 * 功能：
 * 1. 从 assets 流式解析 GeoJSON 多边形。
 * 2. 使用射线法 (Ray-Casting) 判断坐标是否位于某个多边形内。
 */
class LocalGeoManager private constructor(private val context: Context) {

    /**
     * Each inner list is one outer ring of points, and each point is a two-element array in file
     * order (x then y, which for GeoJSON is longitude then latitude).
     */
    data class GeoFeature(
        val name: String,
        val polygons: ArrayList<ArrayList<DoubleArray>>
    )

    /**
     * loadFeatures does not assign these fields; it returns its list, and storing it here is left
     * to the caller.
     */
    var cachedFeatures: ArrayList<GeoFeature>? = null
    var secondaryFeatures: ArrayList<GeoFeature>? = null
    var tertiaryFeatures: ArrayList<GeoFeature>? = null

    /**
     * Streams the asset instead of loading the whole document. Any parse or I/O error prints a
     * stack trace and returns null. Features without a name or without a supported geometry are
     * silently left out.
     */
    fun loadFeatures(assetFileName: String): ArrayList<GeoFeature>? {
        return try {
            val inputStream = context.assets.open(assetFileName)
            JsonReader(InputStreamReader(inputStream, "UTF-8")).use { reader ->
                val features = ArrayList<GeoFeature>()
                reader.beginObject()
                while (reader.hasNext()) {
                    val name = reader.nextName()
                    if (name == "features") {
                        reader.beginArray()
                        while (reader.hasNext()) {
                            val feature = parseFeature(reader)
                            if (feature != null) {
                                features.add(feature)
                            }
                        }
                        reader.endArray()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
                features
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 查找坐标所在的地理特征名称
     */
    fun findFeatureNameAt(features: ArrayList<GeoFeature>?, x: Double, y: Double): String {
        // A null list, and any point outside every ring, both give the empty string.
        if (features == null) return ""
        for (feature in features) {
            for (polyPoints in feature.polygons) {
                val n = polyPoints.size
                var intersections = 0
                var j = n - 1
                // j trails i by one vertex and starts at the last vertex, so every edge, including
                // the closing edge, is tested once.
                for (i in 0 until n) {
                    val pi = polyPoints[i][0]
                    val pj = polyPoints[i][1]
                    val pjX = polyPoints[j][0]
                    val pjY = polyPoints[j][1]
                    
                    // An edge counts when it straddles the horizontal line through y and its
                    // crossing lies right of x. For the square (0,0),(2,0),(2,2),(0,2) and the
                    // point (1,1), only the edge at x=2 counts, giving 1.
                    if (((pj > y) != (pjY > y)) && 
                        (x < (pjX - pi) * (y - pj) / (pjY - pj + 0.000000000001) + pi)) {
                        intersections++
                    }
                    j = i
                }
                // An odd count means the point is inside. The first matching ring in list order
                // wins, so overlapping areas resolve to the earlier feature.
                if (intersections % 2 != 0) return feature.name
            }
        }
        return ""
    }

    /**
     * The reader must be positioned at the start of a feature object. Geometry "type" must appear
     * before "coordinates" in the stream; otherwise geoType is still empty and the coordinates are
     * skipped.
     */
    private fun parseFeature(reader: JsonReader): GeoFeature? {
        reader.beginObject()
        var name: String = ""
        var coordinates: ArrayList<ArrayList<DoubleArray>>? = null
        var geoType: String = ""
        
        while (reader.hasNext()) {
            val propName = reader.nextName()
            if (propName == "properties") {
                reader.beginObject()
                name = ""
                while(reader.hasNext()) {
                    val pName = reader.nextName()
                    if (pName == "name") {
                        name = reader.nextString()
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } else if (propName == "geometry") {
                reader.beginObject()
                geoType = ""
                coordinates = null
                while(reader.hasNext()) {
                    val gProp = reader.nextName()
                    if (gProp == "type") {
                        geoType = reader.nextString()
                    } else if (gProp == "coordinates") {
                        if (geoType == "Polygon") {
                            reader.beginArray()
                            val ringList = ArrayList<ArrayList<DoubleArray>>()
                            if (reader.hasNext()) {
                                // Only the first ring, the outer boundary, is kept; hole rings are
                                // skipped, so points inside holes still match.
                                ringList.add(parsePolygon(reader))
                            }
                            while (reader.hasNext()) {
                                reader.skipValue()
                            }
                            reader.endArray()
                            coordinates = ringList
                        } else if (geoType == "MultiPolygon") {
                            reader.beginArray()
                            val multiRingList = ArrayList<ArrayList<DoubleArray>>()
                            // Each member polygon contributes just its outer ring, flattened into
                            // one list tested ring by ring.
                            while(reader.hasNext()) {
                                reader.beginArray()
                                if (reader.hasNext()) {
                                    multiRingList.add(parsePolygon(reader))
                                }
                                while (reader.hasNext()) {
                                    reader.skipValue()
                                }
                                reader.endArray()
                            }
                            reader.endArray()
                            coordinates = multiRingList
                        } else {
                            // Other geometry types such as Point or LineString leave coordinates
                            // null, so the feature is dropped.
                            reader.skipValue()
                            coordinates = null
                        }
                    } else {
                        reader.skipValue()
                    }
                }
                reader.endObject()
            } else {
                reader.skipValue()
            }
        }
        reader.endObject()
        
        // A feature is kept only with both a non-empty name and parsed polygon coordinates.
        return if (coordinates != null && name.isNotEmpty()) {
            GeoFeature(name, coordinates)
        } else {
            null
        }
    }

    private fun parsePolygon(reader: JsonReader): ArrayList<DoubleArray> {
        val points = ArrayList<DoubleArray>()
        reader.beginArray() // Ring
        
        while (reader.hasNext()) {
            reader.beginArray() // Coordinate pair [x, y]
            val x = reader.nextDouble()
            val y = reader.nextDouble()
            // skip remaining (like z)
            while (reader.peek() != JsonToken.END_ARRAY) {
                reader.skipValue()
            }
            reader.endArray()
            points.add(doubleArrayOf(x, y))
        }
        reader.endArray()
        
        return points
    }

    companion object {
        @Volatile
        private var INSTANCE: LocalGeoManager? = null

        /**
         * Double-checked locking yields one shared instance, which holds the application context.
         */
        fun getInstance(context: Context): LocalGeoManager {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: LocalGeoManager(context.applicationContext).also { INSTANCE = it }
            }
        }
    }
}
