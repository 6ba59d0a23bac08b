// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the options a
// MapView is built with.
package com.mapbox.maps

import android.content.Context

data class MapInitOptions @JvmOverloads constructor(
    val context: Context,
    val mapOptions: MapOptions = MapOptions.Builder().build(),
    val cameraOptions: CameraOptions? = null,
    val textureView: Boolean = false,
    val styleUri: String? = Style.STANDARD,
)
