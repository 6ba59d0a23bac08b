// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): an image
// handed to the location puck.
package com.mapbox.maps

import android.graphics.Bitmap

class ImageHolder private constructor(val bitmap: Bitmap?, val drawableId: Int?) {
    companion object {
        @JvmStatic
        fun from(bitmap: Bitmap): ImageHolder = ImageHolder(bitmap, null)
    }
}
