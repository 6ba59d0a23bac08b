package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.withFrameMillis
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import geo.TrackPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import theme.TrackAccentColor
import java.util.BitSet
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin
import kotlin.random.Random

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

/** Rotates a unit-sphere point by spin (about y) and tilt (about x) and scales it to the view. */
private fun projectOnGlobe(x: Float, y: Float, z: Float, spin: Float, tilt: Float, radius: Float): ProjectedPoint {
    val x1 = x * cos(spin) + z * sin(spin)
    val z1 = -x * sin(spin) + z * cos(spin)
    val y2 = y * cos(tilt) - z1 * sin(tilt)
    val z2 = y * sin(tilt) + z1 * cos(tilt)
    return ProjectedPoint(x1 * radius, z2 > 0f, -y2 * radius, z2)
}

/**
 * The globe scenes of the track overview: 0 pixel globe (land cells, visited cells lit),
 * 1 outline globe (country outlines from world.json), 2 realistic globe (colours of
 * Earth_DiffuseMap.jpg). Track points are drawn in the accent colour, photo places in blue. The
 * globe turns slowly, follows drags, and a tap calls onClick.
 */
@Composable
fun TrackGlobeScene(
    style: Int,
    trackPoints: List<TrackPoint>,
    photoPoints: List<TrackPoint>,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val spin = remember { mutableFloatStateOf((105.0 * Math.PI / 180.0).toFloat()) }
    val tilt = remember { mutableFloatStateOf(0.26f) }
    val dragging = remember { mutableStateOf(false) }
    val frameTime = remember { mutableLongStateOf(0L) }
    val landPoints = remember { mutableStateOf<List<GlobePoint>>(emptyList()) }
    val outline = remember { mutableStateOf<List<OutlineSegment>>(emptyList()) }
    val earth: MutableState<Bitmap?> = remember { mutableStateOf(null) }
    val stars = remember {
        List(50) { StarData(Random.nextFloat(), Random.nextFloat(), Random.nextFloat() * 3f + 1.5f, Random.nextInt(500, 1500)) }
    }

    LaunchedEffect(style) {
        when (style) {
            0 -> {
                GeoJsonLoader.loadLandBits(context)
                val list = ArrayList<GlobePoint>()
                for (y in 0 until WORLD_GRID_H) for (x in 0 until WORLD_GRID_W) {
                    if (worldLandBits.get(y * WORLD_GRID_W + x)) {
                        val lat = 90.0 - (y + 0.5) / WORLD_GRID_H * 180.0
                        val lon = (x + 0.5) / WORLD_GRID_W * 360.0 - 180.0
                        val (vx, vy, vz) = GeoJsonLoader.latLonToVector(lat, lon)
                        list.add(GlobePoint(vx, vy, vz, x, y))
                    }
                }
                landPoints.value = list
            }
            1 -> outline.value = withContext(Dispatchers.IO) { GeoJsonLoader.loadOutlineSegments(context) }
            else -> loadEarthBitmap(context, earth)
        }
    }
    LaunchedEffect(landPoints.value, trackPoints, photoPoints) {
        markVisitedPoints(trackPoints, photoPoints, landPoints.value)
    }
    // Slow automatic turn while not dragged
    LaunchedEffect(Unit) {
        while (true) {
            withFrameMillis { now ->
                val delta = if (frameTime.longValue == 0L) 16L else (now - frameTime.longValue).coerceAtMost(100L)
                frameTime.longValue = now
                if (!dragging.value) spin.floatValue += 0.0002f * delta
            }
        }
    }

    Box(modifier = modifier.background(Color.Black)) {
        Canvas(
            modifier = Modifier
                .fillMaxSize()
                .pointerInput(Unit) { detectTapGestures { onClick() } }
                .pointerInput(Unit) {
                    detectDragGestures(
                        onDragStart = { dragging.value = true },
                        onDragEnd = { dragging.value = false },
                        onDragCancel = { dragging.value = false }
                    ) { change, amount ->
                        change.consume()
                        spin.floatValue += amount.x / 300f
                        tilt.floatValue = (tilt.floatValue + amount.y / 300f).coerceIn(-1.2f, 1.2f)
                    }
                }
        ) {
            // Reading the frame time redraws the globe every frame.
            frameTime.longValue
            drawStars(stars)
            val radius = min(size.width, size.height) * 0.38f
            val center = Offset(size.width / 2f, size.height / 2f)
            drawCircle(Color(0xFF0B1A2A), radius, center)
            when (style) {
                0 -> landPoints.value.forEach { p ->
                    val pr = projectOnGlobe(p.x, p.y, p.z, spin.floatValue, tilt.floatValue, radius)
                    if (pr.visible) {
                        val color = when {
                            p.isVisited -> TrackAccentColor
                            p.isPhotoVisited -> Color(0xFF2196F3)
                            else -> Color.Gray.copy(alpha = 0.5f)
                        }
                        drawCircle(color, radius / 110f, Offset(center.x + pr.x2, center.y + pr.y2))
                    }
                }
                1 -> outline.value.forEach { s ->
                    val a = projectOnGlobe(s.x1, s.y1, s.z1, spin.floatValue, tilt.floatValue, radius)
                    val b = projectOnGlobe(s.x2, s.y2, s.z2, spin.floatValue, tilt.floatValue, radius)
                    if (a.visible && b.visible) {
                        drawLine(Color.White.copy(alpha = 0.6f), Offset(center.x + a.x2, center.y + a.y2), Offset(center.x + b.x2, center.y + b.y2), 1.5f)
                    }
                }
                else -> earth.value?.let { bitmap -> drawEarthDots(bitmap, center, radius, spin.floatValue, tilt.floatValue) }
            }
            if (style != 0) {
                drawPlaces(trackPoints, TrackAccentColor, center, radius, spin.floatValue, tilt.floatValue)
                drawPlaces(photoPoints, Color(0xFF2196F3), center, radius, spin.floatValue, tilt.floatValue)
            }
        }
    }
}

private fun DrawScope.drawStars(stars: List<StarData>) {
    val t = System.currentTimeMillis()
    stars.forEach { star ->
        // Each star twinkles on its own period.
        val phase = (t % star.durationMs).toFloat() / star.durationMs
        val alpha = 0.3f + 0.7f * (if (phase < 0.5f) phase * 2f else (1f - phase) * 2f)
        drawCircle(Color.White.copy(alpha = alpha), star.sizePx / 2f, Offset(star.xRatio * size.width, star.yRatio * size.height))
    }
}

private fun DrawScope.drawPlaces(points: List<TrackPoint>, color: Color, center: Offset, radius: Float, spin: Float, tilt: Float) {
    // One dot per grid cell is enough at globe scale.
    val cells = HashSet<Pair<Int, Int>>()
    points.forEach { point ->
        if (cells.add(ButtonRow.grid(point.longitude, point.latitude))) {
            val (x, y, z) = GeoJsonLoader.latLonToVector(point.latitude, point.longitude)
            val pr = projectOnGlobe(x, y, z, spin, tilt, radius)
            if (pr.visible) drawCircle(color, radius / 80f, Offset(center.x + pr.x2, center.y + pr.y2))
        }
    }
}

private fun DrawScope.drawEarthDots(bitmap: Bitmap, center: Offset, radius: Float, spin: Float, tilt: Float) {
    // A 2-degree grid coloured from the equirectangular texture.
    var lat = -89.0
    while (lat < 90.0) {
        var lon = -180.0
        val step = 2.0 / cos(Math.toRadians(lat)).coerceAtLeast(0.1)
        while (lon < 180.0) {
            val (x, y, z) = GeoJsonLoader.latLonToVector(lat, lon)
            val pr = projectOnGlobe(x, y, z, spin, tilt, radius)
            if (pr.visible) {
                val px = ((lon + 180.0) / 360.0 * (bitmap.width - 1)).toInt()
                val py = ((90.0 - lat) / 180.0 * (bitmap.height - 1)).toInt()
                drawCircle(Color(bitmap.getPixel(px, py)), radius / 70f, Offset(center.x + pr.x2, center.y + pr.y2))
            }
            lon += step
        }
        lat += 2.0
    }
}
