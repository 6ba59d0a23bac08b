// Stand-in for the Mapbox Maps SDK v11 (com.mapbox.maps, not served by any registry): the SDK's
// logger; writes to android.util.Log.
package com.mapbox.maps

import android.util.Log

object MapboxLogger {
    @JvmStatic
    fun logW(tag: String, message: String) {
        Log.w(tag, message)
    }
}
