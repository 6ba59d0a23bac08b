/*
 * One instance wraps one flat callback; each call reads the bounds' two corners once and passes
 * width, height, center and zoom through unchanged.
 */
package markers

import geo.GeoBounds

// Spreads the bounds' corner coordinates into a flat nine-argument callback
class BoundsInvoker(
    private val mode: Int,
    private val callback: (Double, Double, Double, Double, Int, Int, Double, Double, Double) -> Unit
) : (GeoBounds, Int, Int, Double, Double, Double) -> Unit {
    override fun invoke(
        bounds: GeoBounds,
        width: Int,
        height: Int,
        lat: Double,
        lon: Double,
        zoom: Double
    ) {
        val ne = bounds.northEast
        val sw = bounds.southWest
        // Order: east and west longitudes, then north and south latitudes, then the pass-through
        // values.
        callback(ne.longitude, sw.longitude, ne.latitude, sw.latitude, width, height, lat, lon, zoom)
    }
}
