/*
 * Reads the bundled world GeoJSON asset and turns the rings of every Polygon and MultiPolygon
 * feature into straight OutlineSegment pieces whose ends come from GeoJsonLoader.latLonToVector.
 * The list is stored in GeoJsonLoader.cachedPoints, which lets later calls skip parsing. It is
 * stored even when parsing stops partway, so any segments built before an exception are what those
 * later calls get.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.abs

/**
 * Loads the outline segments from the bundled GeoJSON; the result is cached after the first call.
 */
internal suspend fun loadOutlineSegments(context: Context): ArrayList<OutlineSegment> {
    // While the cache is set, callers receive the same list instance and the asset is not read
    // again.
    GeoJsonLoader.cachedPoints?.let { return it }
    val segments = ArrayList<OutlineSegment>()
    try {
        val jsonString =
            context.assets.open("world.json").bufferedReader().use { it.readText() }
        val jsonObject = JSONObject(jsonString)
        val features = jsonObject.getJSONArray("features")

        for (i in 0 until features.length()) {
            val geometry = features.getJSONObject(i).getJSONObject("geometry")
            val type = geometry.getString("type")
            val coordinates = geometry.getJSONArray("coordinates")
            // Polygons of this feature, each a list of rings
            val polygons = ArrayList<JSONArray>()

            // Both types end up as a list of polygons, each an array of rings; outer rings and
            // holes are drawn alike, and any other geometry type adds nothing.
            if (type == "Polygon") {
                polygons.add(coordinates)
            } else if (type == "MultiPolygon") {
                for (j in 0 until coordinates.length()) {
                    polygons.add(coordinates.getJSONArray(j))
                }
            }

            for (coords in polygons) {
                for (k in 0 until coords.length()) {
                    val ring = coords.getJSONArray(k)

                    // A segment needs two points, so rings with fewer are skipped.
                    if (ring.length() < 2) continue
                    val firstPoint = ring.getJSONArray(0)

                    var lastLon = firstPoint.getDouble(0)
                    var lastLat = firstPoint.getDouble(1)

                    for (j in 1 until ring.length()) {
                        val point = ring.getJSONArray(j)
                        val currentLon = point.getDouble(0)
                        val currentLat = point.getDouble(1)

                        // Skip points closer than 0.05 degrees to the last kept point
                        if (abs(currentLon - lastLon) < 0.05 && abs(currentLat - lastLat) < 0.05) {
                            continue
                        }

                        val start = GeoJsonLoader.latLonToVector(lastLat, lastLon)
                        val end = GeoJsonLoader.latLonToVector(currentLat, currentLon)
                        segments.add(
                            OutlineSegment(
                                start.first,
                                start.second,
                                start.third,
                                end.first,
                                end.second,
                                end.third
                            )
                        )
                        // The reference point moves only when a segment is emitted, so dropped
                        // points never shift it. From (10.00, 20.00), a point at (10.03, 20.04) is
                        // dropped. A later point at (10.06, 20.04) is kept because its longitude
                        // moved 0.06, and its segment starts at (10.00, 20.00).
                        lastLon = currentLon
                        lastLat = currentLat
                    }
                }
            }
        }

    } catch (e: Exception) {
        // The error is only printed; control falls through to caching whatever was gathered so
        // far.
        e.printStackTrace()
    }

    GeoJsonLoader.cachedPoints = segments
    return segments
}
