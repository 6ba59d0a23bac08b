package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.util.BitSet
import kotlin.math.cos
import kotlin.math.sin

/** Width and height of the pixel world grid: cell (x, y) is bit y * 208 + x. */
const val WORLD_GRID_W = 208
const val WORLD_GRID_H = 136

/**
 * Land cells of the pixel world grid, filled from the world outlines in assets/world.json by
 * GeoJsonLoader.loadLandBits. Row 0 is the north edge, column 0 longitude -180.
 */
val worldLandBits: BitSet = BitSet(WORLD_GRID_W * WORLD_GRID_H)

/** Grid cells of coordinates on the pixel world grid. */
object ButtonRow {
    fun grid(longitude: Double, latitude: Double): Pair<Int, Int> {
        val x = ((longitude + 180.0) / 360.0 * WORLD_GRID_W).toInt().coerceIn(0, WORLD_GRID_W - 1)
        val y = ((90.0 - latitude) / 180.0 * WORLD_GRID_H).toInt().coerceIn(0, WORLD_GRID_H - 1)
        return Pair(x, y)
    }

    fun cellIndex(latitude: Double, longitude: Double): Int {
        val (x, y) = grid(longitude, latitude)
        return y * WORLD_GRID_W + x
    }
}

/** Reads assets/world.json: its outline segments on the unit sphere and its land cells. */
object GeoJsonLoader {
    var cachedPoints: ArrayList<OutlineSegment>? = null
    @Volatile
    private var landLoaded = false

    /** Latitude/longitude in degrees to the unit sphere: longitude 0 faces +z, +y is north. */
    fun latLonToVector(latitude: Double, longitude: Double): Triple<Float, Float, Float> {
        val latRad = Math.toRadians(latitude)
        val lonRad = Math.toRadians(longitude)
        val cosLat = cos(latRad).toFloat()
        return Triple(sin(lonRad).toFloat() * cosLat, sin(latRad).toFloat(), cosLat * cos(lonRad).toFloat())
    }

    suspend fun loadOutlineSegments(context: Context): ArrayList<OutlineSegment> =
        com.belsaren.android.footprint.ui.components.trackOverview.loadOutlineSegments(context)

    /** Fills worldLandBits once: a cell is land when its centre lies inside a world polygon. */
    suspend fun loadLandBits(context: Context) = withContext(Dispatchers.IO) {
        if (landLoaded) return@withContext
        val rings = ArrayList<List<DoubleArray>>()
        try {
            val json = JSONObject(context.assets.open("world.json").bufferedReader().use { it.readText() })
            val features = json.getJSONArray("features")
            for (i in 0 until features.length()) {
                val geometry = features.getJSONObject(i).getJSONObject("geometry")
                val coordinates = geometry.getJSONArray("coordinates")
                val polygons = ArrayList<JSONArray>()
                when (geometry.getString("type")) {
                    "Polygon" -> polygons.add(coordinates)
                    "MultiPolygon" -> for (j in 0 until coordinates.length()) polygons.add(coordinates.getJSONArray(j))
                }
                for (polygon in polygons) {
                    // The outer ring only; holes are too small for the grid.
                    if (polygon.length() == 0) continue
                    val ring = polygon.getJSONArray(0)
                    rings.add((0 until ring.length()).map { k ->
                        val p = ring.getJSONArray(k)
                        doubleArrayOf(p.getDouble(0), p.getDouble(1))
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        for (y in 0 until WORLD_GRID_H) {
            val lat = 90.0 - (y + 0.5) / WORLD_GRID_H * 180.0
            for (x in 0 until WORLD_GRID_W) {
                val lon = (x + 0.5) / WORLD_GRID_W * 360.0 - 180.0
                if (rings.any { insideRing(it, lon, lat) }) worldLandBits.set(y * WORLD_GRID_W + x)
            }
        }
        landLoaded = true
    }

    private fun insideRing(ring: List<DoubleArray>, lon: Double, lat: Double): Boolean {
        var inside = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val xi = ring[i][0]; val yi = ring[i][1]
            val xj = ring[j][0]; val yj = ring[j][1]
            if ((yi > lat) != (yj > lat) && lon < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }
}
