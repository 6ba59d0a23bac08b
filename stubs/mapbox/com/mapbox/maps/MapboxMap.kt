// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the map of
// a MapView, with no renderer. It keeps the camera (centre, zoom, bearing, pitch, padding) and
// the loaded style; camera fitting and screen projection are real Web-Mercator computations over
// the kept camera and the view's size (512 px tiles times the screen density; pitch is not
// modelled). Style loads finish on the main looper.
package com.mapbox.maps

import android.os.Handler
import android.os.Looper
import android.view.View
import com.mapbox.common.Cancelable
import com.mapbox.geojson.Point
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import java.util.Date
import kotlin.math.PI
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin

class MapboxMap internal constructor(private val view: View) {

    private var center: Point = Point.fromLngLat(0.0, 0.0)
    private var zoom = 0.0
    private var bearing = 0.0
    private var pitch = 0.0
    private var padding = EdgeInsets(0.0, 0.0, 0.0, 0.0)

    private val cameraChangedCallbacks = ArrayList<CameraChangedCallback>()
    private val handler = Handler(Looper.getMainLooper())
    private var loadedStyle: Style? = null
    private var styleLoadGeneration = 0
    private val styleWaiters = ArrayList<Style.OnStyleLoaded>()
    private val cameraAnimations = CameraAnimationsPlugin(this)

    /** Set by the owning MapView; used by the gestures extensions on MapboxMap. */
    internal lateinit var gestures: GesturesPlugin

    val cameraState: CameraState
        get() = CameraState(center, padding, zoom, bearing, pitch)

    /** Moves the camera at once; null fields of [cameraOptions] keep their current value. */
    fun setCamera(cameraOptions: CameraOptions) {
        cameraOptions.center?.let { center = Point.fromLngLat(it.longitude(), it.latitude().coerceIn(-MAX_LAT, MAX_LAT)) }
        cameraOptions.padding?.let { padding = it }
        cameraOptions.zoom?.let { zoom = it.coerceIn(MIN_ZOOM, MAX_ZOOM) }
        cameraOptions.bearing?.let { bearing = it }
        cameraOptions.pitch?.let { pitch = it.coerceIn(0.0, MAX_PITCH) }
        val event = CameraChanged(cameraState, Date())
        cameraChangedCallbacks.toList().forEach { it.run(event) }
    }

    fun subscribeCameraChanged(cameraChangedCallback: CameraChangedCallback): Cancelable {
        cameraChangedCallbacks.add(cameraChangedCallback)
        return Cancelable { cameraChangedCallbacks.remove(cameraChangedCallback) }
    }

    fun cameraAnimationsPlugin(function: CameraAnimationsPlugin.() -> Any?): Any? = cameraAnimations.function()

    /**
     * The camera that shows all [coordinates] inside [coordinatesPadding] of the view, with the
     * bearing and pitch of [camera] (or the current ones), zoomed in no further than [maxZoom].
     * [offset] moves the fitted coordinates off the padded area's centre, in pixels.
     */
    fun cameraForCoordinates(
        coordinates: List<Point>,
        camera: CameraOptions,
        coordinatesPadding: EdgeInsets?,
        maxZoom: Double?,
        offset: ScreenCoordinate?,
    ): CameraOptions {
        if (coordinates.isEmpty()) return CameraOptions.Builder().build()
        val b = Math.toRadians(camera.bearing ?: bearing)
        var minX = Double.MAX_VALUE
        var minY = Double.MAX_VALUE
        var maxX = -Double.MAX_VALUE
        var maxY = -Double.MAX_VALUE
        for (p in coordinates) {
            val (x, y) = project(p, 0.0)
            val rx = x * cos(b) + y * sin(b)
            val ry = -x * sin(b) + y * cos(b)
            minX = min(minX, rx); maxX = max(maxX, rx)
            minY = min(minY, ry); maxY = max(maxY, ry)
        }
        val fitPadding = coordinatesPadding ?: EdgeInsets(0.0, 0.0, 0.0, 0.0)
        val availableWidth = max(1.0, width() - fitPadding.left - fitPadding.right)
        val availableHeight = max(1.0, height() - fitPadding.top - fitPadding.bottom)
        val zoomX = if (maxX > minX) log2(availableWidth / (maxX - minX)) else MAX_ZOOM
        val zoomY = if (maxY > minY) log2(availableHeight / (maxY - minY)) else MAX_ZOOM
        val fitZoom = min(min(zoomX, zoomY), maxZoom ?: MAX_ZOOM).coerceIn(MIN_ZOOM, MAX_ZOOM)
        val scale = 2.0.pow(fitZoom)
        val mapCentre = centrePixel(camera.padding ?: padding)
        val fitCentre = centrePixel(fitPadding)
        // The bounds' centre must land on the padded area's centre (plus offset), so the camera
        // centre sits that far from it, in the rotated frame.
        val cx = (minX + maxX) / 2 * scale - (fitCentre.first + (offset?.x ?: 0.0) - mapCentre.first)
        val cy = (minY + maxY) / 2 * scale - (fitCentre.second + (offset?.y ?: 0.0) - mapCentre.second)
        val fitCenter = unproject(cx * cos(b) - cy * sin(b), cx * sin(b) + cy * cos(b), fitZoom)
        return CameraOptions.Builder()
            .center(fitCenter)
            .zoom(fitZoom)
            .bearing(camera.bearing ?: bearing)
            .pitch(camera.pitch ?: pitch)
            .padding(camera.padding)
            .build()
    }

    /** The longitude/latitude rectangle that the view shows with [camera] applied. */
    fun coordinateBoundsForCamera(camera: CameraOptions): CoordinateBounds {
        val state = CameraState(
            camera.center ?: center, camera.padding ?: padding, camera.zoom ?: zoom,
            camera.bearing ?: bearing, camera.pitch ?: pitch
        )
        val corners = listOf(0.0 to 0.0, width() to 0.0, 0.0 to height(), width() to height())
            .map { (x, y) -> coordinateForPixel(state, x, y) }
        return CoordinateBounds(
            Point.fromLngLat(corners.minOf { it.longitude() }, corners.minOf { it.latitude() }),
            Point.fromLngLat(corners.maxOf { it.longitude() }, corners.maxOf { it.latitude() }),
        )
    }

    /** Where [coordinate] lies on the view, in pixels from its top left corner. */
    fun pixelForCoordinate(coordinate: Point): ScreenCoordinate {
        val (cx, cy) = project(center, zoom)
        val (px, py) = project(coordinate, zoom)
        val b = Math.toRadians(bearing)
        val dx = px - cx
        val dy = py - cy
        val (ox, oy) = centrePixel(padding)
        return ScreenCoordinate(ox + dx * cos(b) + dy * sin(b), oy - dx * sin(b) + dy * cos(b))
    }

    /** The coordinate under [pixel] of the view. */
    fun coordinateForPixel(pixel: ScreenCoordinate): Point = coordinateForPixel(cameraState, pixel.x, pixel.y)

    private fun coordinateForPixel(state: CameraState, x: Double, y: Double): Point {
        val (ox, oy) = centrePixel(state.padding)
        val b = Math.toRadians(state.bearing)
        val sx = x - ox
        val sy = y - oy
        val (cx, cy) = project(state.center, state.zoom)
        return unproject(cx + sx * cos(b) - sy * sin(b), cy + sx * sin(b) + sy * cos(b), state.zoom)
    }

    @JvmOverloads
    fun loadStyle(style: String, onStyleLoaded: Style.OnStyleLoaded? = null) {
        loadedStyle = null
        val generation = ++styleLoadGeneration
        handler.post {
            // A later loadStyle cancels this one.
            if (generation != styleLoadGeneration) return@post
            val loaded = Style(style)
            loadedStyle = loaded
            onStyleLoaded?.onStyleLoaded(loaded)
            val waiting = styleWaiters.toList()
            styleWaiters.clear()
            waiting.forEach { it.onStyleLoaded(loaded) }
        }
    }

    /** Calls [onStyleLoaded] with the style now if it is loaded, else once it is. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        val style = loadedStyle
        if (style != null) onStyleLoaded.onStyleLoaded(style) else styleWaiters.add(onStyleLoaded)
    }

    /** The loaded style, null while none is loaded. */
    fun getStyle(): Style? = loadedStyle

    /** The loaded style, null while none is loaded (the same as getStyle()). */
    val style: Style?
        @JvmName("getStyleDeprecated") get() = loadedStyle

    private fun width(): Double = (view.width.takeIf { it > 0 } ?: view.resources.displayMetrics.widthPixels).toDouble()

    private fun height(): Double = (view.height.takeIf { it > 0 } ?: view.resources.displayMetrics.heightPixels).toDouble()

    private fun centrePixel(inset: EdgeInsets): Pair<Double, Double> = Pair(
        inset.left + (width() - inset.left - inset.right) / 2,
        inset.top + (height() - inset.top - inset.bottom) / 2,
    )

    private fun worldSize(atZoom: Double): Double = TILE_SIZE * view.resources.displayMetrics.density * 2.0.pow(atZoom)

    private fun project(point: Point, atZoom: Double): Pair<Double, Double> {
        val size = worldSize(atZoom)
        val siny = sin(Math.toRadians(point.latitude().coerceIn(-MAX_LAT, MAX_LAT)))
        return Pair(
            (point.longitude() + 180.0) / 360.0 * size,
            (0.5 - ln((1 + siny) / (1 - siny)) / (4 * PI)) * size,
        )
    }

    private fun unproject(x: Double, y: Double, atZoom: Double): Point {
        val size = worldSize(atZoom)
        val n = PI - 2 * PI * y / size
        return Point.fromLngLat(x / size * 360.0 - 180.0, Math.toDegrees(atan(0.5 * (exp(n) - exp(-n)))))
    }

    private companion object {
        const val TILE_SIZE = 512.0
        const val MIN_ZOOM = 0.0
        const val MAX_ZOOM = 22.0
        const val MAX_PITCH = 85.0
        const val MAX_LAT = 85.051128779806604
    }
}
