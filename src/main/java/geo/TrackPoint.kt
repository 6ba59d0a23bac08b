package geo

/**
 * One WGS-84 position of a track, longitude first as in `TrackPoint(lng, lat)`.
 * Callers read it as longitude/latitude, lng/lat or x/y (x = longitude).
 */
data class TrackPoint(val lng: Double, val lat: Double) {
    val longitude: Double get() = lng
    val latitude: Double get() = lat
    val x: Double get() = lng
    val y: Double get() = lat

    /** Passed as the point factory (`TrackPoint.GeoPointFactory`) to the list builders. */
    companion object GeoPointFactory {
        @JvmStatic
        fun fromLngLat(longitude: Double, latitude: Double): TrackPoint = TrackPoint(longitude, latitude)
    }
}
