// Stand-in for the Mapbox Maps SDK (com.mapbox.common, not served): the global options; keeps the
// access token the app sets at start.
package com.mapbox.common

object MapboxOptions {
    @JvmStatic
    var accessToken: String = ""
}
