/*
 * Renders an interactive textured globe with track points, city tags and route segments on it. The
 * composable loads outline segments and an earth bitmap asynchronously, builds a sphere mesh once
 * the bitmap arrives, and keeps rotation, tilt, drag and frame-timing state that a rotation loop
 * and a gesture handler both update. RegionOutlineGlobeDrawer receives these state holders and
 * inputs and paints the Canvas. projectToView does the sphere-to-screen math that drawMarkerDots
 * uses to plot depth-scaled dots.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Typeface
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import geo.TrackPoint
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/**
 * When rotation is non-null the globe angle comes from the caller and changes are reported through
 * onRotationChange; otherwise autoSpeedState holds the angle internally.
 */
@Composable
fun RegionOutlineGlobeView(photos: List<TrackPoint>, day: List<TrackPoint>, selected: List<CityTagItem>, list: List<RouteSegment> = emptyList(), highlightRouteIndex: Int, dotColor: Color, style: RenderMode, interactive: Boolean = true, rotation: Float? = null, onRotationChange: ((Float) -> Unit)? = null, onMarkerClick: () -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val image = remember {
        mutableStateOf<List<OutlineSegment>>(emptyList())
    }
    // Both loaders are keyed on Unit, so each runs once per composition lifetime and fills its
    // state holder when done.
    LaunchedEffect(Unit) { updateOutlineSegments(context, image) }
    val bitmap = remember { mutableStateOf<Bitmap?>(null) }
    LaunchedEffect(Unit) { loadEarthBitmap(context, bitmap) }
    // Unit-sphere vertices with texture coordinates into the globe bitmap
    val sphere = remember(bitmap.value) {
        // The mesh stays null until the bitmap loads; 36 rows by 72 columns give 37*73 = 2701
        // vertices.
        bitmap.value?.let { bmp ->
            val latRows = 36; val lonCols = 72; val count = (latRows + 1) * (lonCols + 1)
            val x = FloatArray(count); val y = FloatArray(count); val z = FloatArray(count)
            val u = FloatArray(count); val v = FloatArray(count); var idx = 0
            // Rows go from the south pole at lat -π/2 to the north pole; fy is flipped so row 0
            // samples the bitmap's bottom edge.
            for (row in 0..latRows) { val fy = 1f - row.toFloat() / latRows; val lat = PI.toFloat() / latRows * row - PI.toFloat() / 2; val cosLat = cos(lat); val sinLat = sin(lat)
                // Longitude spans -π to π inclusive, so the seam column appears twice and texture
                // u runs from 0 to the full width.
                for (col in 0..lonCols) { val fx = col.toFloat() / lonCols; val lon = 2 * PI.toFloat() / lonCols * col - PI.toFloat()
                    x[idx] = cosLat * sin(lon); y[idx] = sinLat; z[idx] = cosLat * cos(lon)
                    u[idx] = fx * bmp.width; v[idx] = fy * bmp.height; idx++
                }
            }
            SphereMesh(x, y, z, u, v)
        }
    }
    // Oblique view + interaction state
    val tiltRad = remember { mutableFloatStateOf(0.26f) }
    val autoSpeedState = remember { mutableFloatStateOf(1.8325957f) }
    // Reading the float here makes the composable recompose on each rotation change, and because
    // currentRotation is a remember key below, faceDrawer is rebuilt too.
    val currentRotation = autoSpeedState.floatValue
    val isDragging = remember { mutableStateOf(false) }
    val lat = remember { mutableFloatStateOf(0f) }
    val lon = remember { mutableFloatStateOf(0f) }
    // Restarts whenever the route list changes.
    LaunchedEffect(list) { syncRotation(list, rotation, onRotationChange, autoSpeedState) }
    val markerCache = remember { ConcurrentHashMap<String, Float>() }
    val scanContext = remember { ConcurrentHashMap<String, Boolean>() }
    val frameCount = remember { mutableIntStateOf(0) }
    val globeCacheFrame = remember { mutableLongStateOf(System.currentTimeMillis()) }
    val lastDrawTime = remember { mutableLongStateOf(0L) }
    // Keyed on Unit, so the loop starts once and keeps the rotation and onRotationChange values
    // from the first composition.
    LaunchedEffect(Unit) { globeRotationLoop(lastDrawTime, globeCacheFrame, frameCount, isDragging, lat, lon, tiltRad, rotation, onRotationChange ?: {}, autoSpeedState) }
    val paint = remember { Paint().apply { isAntiAlias = true
        typeface = Typeface.DEFAULT_BOLD }
    }
    val scanline = remember { Paint().apply { isAntiAlias = true
        isFilterBitmap = true }
    }
    val depthSortIndices = remember { Path() }
    val arcPath = modifier.fillMaxSize()
    // pointerInput(Unit) installs the gesture handler once; later changes to interactive or the
    // callbacks do not restart it.
    val labelPaint = arcPath.pointerInput(Unit) {
        regionGlobeGestures(interactive, onMarkerClick, isDragging, lat, lon, rotation, onRotationChange ?: {}, autoSpeedState, tiltRad)
    }
    // lastDrawTime, tiltRad, bitmap, image and frameCount are passed as state holders rather than
    // values, so they are not among the keys.
    val faceDrawer = remember(currentRotation, style, sphere, scanline, depthSortIndices, list, highlightRouteIndex, photos, dotColor, day, selected, markerCache, scanContext, paint) {
        RegionOutlineGlobeDrawer(currentRotation, style, sphere, depthSortIndices, photos, dotColor, day, selected, markerCache, lastDrawTime, tiltRad, bitmap, scanline, image, frameCount, scanContext, paint)
    }
    Canvas(modifier = labelPaint, onDraw = faceDrawer)
}

/**
 * Converts degrees to a point on a sphere of radius sc, then rotates it into view space; lat 0,
 * lon 0 with as10 1, cs11 0, tiltSin 1, tiltCos 0 yields x 0, y 0, z sc, a visible point at the
 * centre.
 */
fun projectToView(as10: Float, cs11: Float, tiltSin: Float, tiltCos: Float, lat: Double, lon: Double, sc: Float): ProjectedPoint {
    val prLat = (lat * (PI / 180)).toFloat()
    val cosLat = cos(prLat)
    val prLon = (lon * (PI / 180)).toFloat()
    val rx = sin(prLon) * cosLat * sc; val ry = sin(prLat) * sc; val rz = cosLat * cos(prLon) * sc
    // Turns about the vertical axis in the x-z plane; as10 1 with cs11 0 leaves the point
    // unchanged.
    val rx2 = rx * as10 - rz * cs11; val rz2 = rx * cs11 + rz * as10
    // Then tilts in the y-z plane; a positive rz3 means the point faces the viewer.
    val ry2 = ry * tiltSin - rz2 * tiltCos; val rz3 = ry * tiltCos + rz2 * tiltSin
    return ProjectedPoint(rx2, rz3 > 0f, ry2, rz3)
}

/**
 * With an external angle, only the callback hears accelerate + lon and the state is untouched (10
 * and 2 report 12); otherwise lon is added to the state and the new total is reported.
 */
fun advanceAngle(accelerate: Float?, amount: ((Float) -> Unit)?, lat: MutableFloatState, lon: Float) { if (accelerate != null) { amount?.invoke(accelerate + lon) } else { lat.floatValue += lon; amount?.invoke(lat.floatValue) } }

fun DrawScope.drawMarkerDots(sc: Float, cx: Float, cy: Float, as20: Float, cs21: Float, tiltSin: Float, tiltCos: Float, sampleStep: List<TrackPoint>, color: Color, minNonWhiteCount: Float) {
    for (pt in sampleStep) {
        val p = projectToView(as20, cs21, tiltSin, tiltCos, pt.latitude, pt.longitude, sc)
        if (!p.visible) continue
        // Visible points have z between 0 and sc, so the factor runs from 0.8 at the edge to 1.2
        // at the centre, giving nearer dots larger radii.
        val dotR = (p.z / sc * 0.4f + 0.8f).coerceIn(0.5f, 1.2f)
        // Projected y is subtracted because screen y grows downward.
        drawCircle(color, minNonWhiteCount * dotR, Offset(cx + p.x, cy - p.y))
    }
}
