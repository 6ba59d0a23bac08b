// Stand-in for the Mapbox Maps SDK v11 style extension (not served): colour int to the rgba()
// string the style spec takes.
package com.mapbox.maps.extension.style.utils

import android.graphics.Color
import java.util.Locale

object ColorUtils {
    @JvmStatic
    fun colorToRgbaString(color: Int): String = String.format(
        Locale.US, "rgba(%d, %d, %d, %.3f)",
        Color.red(color), Color.green(color), Color.blue(color), Color.alpha(color) / 255.0
    )
}
