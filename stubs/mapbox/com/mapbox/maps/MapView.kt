// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the map
// view, a plain FrameLayout with no renderer. It holds its MapboxMap (which keeps camera and
// style) and its plugins (location puck, annotations, gestures, camera animations, ornaments),
// loads the initial style of its MapInitOptions, and turns touches into gesture callbacks: a tap
// reports the coordinate under the finger, a drag pans the camera.
package com.mapbox.maps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.android.gestures.MoveGestureDetector
import com.mapbox.maps.plugin.Plugin
import com.mapbox.maps.plugin.animation.CameraAnimationsPlugin
import com.mapbox.maps.plugin.annotation.AnnotationPlugin
import com.mapbox.maps.plugin.attribution.AttributionPlugin
import com.mapbox.maps.plugin.compass.CompassPlugin
import com.mapbox.maps.plugin.gestures.GesturesPlugin
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin
import com.mapbox.maps.plugin.logo.LogoPlugin
import com.mapbox.maps.plugin.scalebar.ScaleBarPlugin

open class MapView @JvmOverloads constructor(
    context: Context,
    mapInitOptions: MapInitOptions = MapInitOptions(context),
) : FrameLayout(context) {

    private val map = MapboxMap(this)
    private val plugins = HashMap<String, Any>()
    private val gesturesPlugin = GesturesPlugin(MoveGestureDetector(context))
    private var moving = false

    val mapboxMap: MapboxMap
        @JvmName("mapboxMap") get() = map

    fun getMapboxMap(): MapboxMap = map

    init {
        setBackgroundColor(Color.rgb(0xE8, 0xE4, 0xDC))
        map.gestures = gesturesPlugin
        plugins[Plugin.MAPBOX_GESTURES_PLUGIN_ID] = gesturesPlugin
        plugins[Plugin.MAPBOX_CAMERA_PLUGIN_ID] = map.cameraAnimationsPlugin { this } as CameraAnimationsPlugin
        plugins[Plugin.MAPBOX_LOCATION_COMPONENT_PLUGIN_ID] = LocationComponentPlugin()
        plugins[Plugin.MAPBOX_ANNOTATION_PLUGIN_ID] = AnnotationPlugin()
        plugins[Plugin.MAPBOX_COMPASS_PLUGIN_ID] = CompassPlugin()
        plugins[Plugin.MAPBOX_SCALEBAR_PLUGIN_ID] = ScaleBarPlugin()
        plugins[Plugin.MAPBOX_LOGO_PLUGIN_ID] = LogoPlugin()
        plugins[Plugin.MAPBOX_ATTRIBUTION_PLUGIN_ID] = AttributionPlugin()
        mapInitOptions.cameraOptions?.let { map.setCamera(it) }
        mapInitOptions.styleUri?.let { map.loadStyle(it) }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> getPlugin(id: String): T? = plugins[id] as T?

    fun onStart() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroy() {}

    /** The view as drawn now, or null while it has no size. */
    fun snapshot(): Bitmap? {
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        draw(Canvas(bitmap))
        return bitmap
    }

    /** Takes a snapshot and hands it to [listener] on the main looper. */
    fun snapshot(listener: OnSnapshotReady) {
        Handler(Looper.getMainLooper()).post { listener.onSnapshotReady(snapshot()) }
    }

    fun interface OnSnapshotReady {
        fun onSnapshotReady(bitmap: Bitmap?)
    }

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            gesturesPlugin.dispatchClick(map.coordinateForPixel(ScreenCoordinate(e.x.toDouble(), e.y.toDouble())))
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            gesturesPlugin.dispatchLongClick(map.coordinateForPixel(ScreenCoordinate(e.x.toDouble(), e.y.toDouble())))
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (!moving) {
                moving = true
                gesturesPlugin.dispatchMoveBegin()
            }
            if (!gesturesPlugin.dispatchMove() && gesturesPlugin.scrollEnabled) {
                // The point that was under the finger follows it.
                val centre = map.pixelForCoordinate(map.cameraState.center)
                val target = map.coordinateForPixel(ScreenCoordinate(centre.x + distanceX, centre.y + distanceY))
                map.setCamera(CameraOptions.Builder().center(target).build())
            }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        detector.onTouchEvent(event)
        if ((event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) && moving) {
            moving = false
            gesturesPlugin.dispatchMoveEnd()
        }
        return true
    }
}
