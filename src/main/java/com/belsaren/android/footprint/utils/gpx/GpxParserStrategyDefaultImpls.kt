package com.belsaren.android.footprint.utils.gpx

interface GpxParserStrategy {
    val timeTagName: String get() = "time"
    val elevationTagName: String get() = "ele"
    val headingTagNames: List<String> get() = listOf("course", "heading")
    val speedTagNames: List<String> get() = listOf("speed")

    /**
     * Blank or unparsable text yields 0.0, so a missing value looks the same as a real zero.
     */
    fun parseSpeed(speedStr: String): Double = speedStr.trim().toDoubleOrNull() ?: 0.0
    fun parseHeading(headingStr: String): Double = headingStr.trim().toDoubleOrNull() ?: 0.0
    fun parseElevation(eleStr: String): Double = eleStr.trim().toDoubleOrNull() ?: 0.0

    /**
     * By default coordinates pass through unchanged, because no conversion is needed.
     */
    fun needsCoordinateConversion(): Boolean = false
    fun convertCoordinate(lat: Double, lon: Double): Pair<Double, Double> = Pair(lat, lon)

    /**
     * time is null when the point has no usable timestamp.
     */
    data class GpxPoint(
        val latitude: Double,
        val longitude: Double,
        val time: Long?,
        val elevation: Double,
        val speed: Double,
        val heading: Double,
        val accuracy: Double
    )
}
