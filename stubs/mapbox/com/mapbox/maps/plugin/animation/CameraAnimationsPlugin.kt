// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps.plugin.animation, not served): camera
// animations. With no renderer to animate, each one lands on its target camera at once.
package com.mapbox.maps.plugin.animation

import com.mapbox.common.Cancelable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.Plugin

class CameraAnimationsPlugin internal constructor(private val map: MapboxMap) : Plugin {

    /**
     * Both flyTo and easeTo ignore animationOptions and set the camera at once, unlike Mapbox,
     * which animates.
     */
    @JvmOverloads
    fun flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable = jumpTo(cameraOptions)

    @JvmOverloads
    fun easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable = jumpTo(cameraOptions)

    /**
     * The returned Cancelable does nothing; in Mapbox it stops the running animation.
     */
    private fun jumpTo(cameraOptions: CameraOptions): Cancelable {
        map.setCamera(cameraOptions)
        return Cancelable { }
    }
}

class MapAnimationOptions private constructor(val duration: Long?) {
    class Builder {
        private var duration: Long? = null

        fun duration(duration: Long): Builder = apply { this.duration = duration }

        fun build(): MapAnimationOptions = MapAnimationOptions(duration)
    }

    companion object {
        @JvmStatic
        fun mapAnimationOptions(block: Builder.() -> Unit): MapAnimationOptions = Builder().apply(block).build()
    }
}

val MapView.camera: CameraAnimationsPlugin
    get() = getPlugin(Plugin.MAPBOX_CAMERA_PLUGIN_ID)!!

@JvmOverloads
fun MapboxMap.flyTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable =
    cameraAnimationsPlugin { flyTo(cameraOptions, animationOptions) } as Cancelable

@JvmOverloads
fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null): Cancelable =
    cameraAnimationsPlugin { easeTo(cameraOptions, animationOptions) } as Cancelable
