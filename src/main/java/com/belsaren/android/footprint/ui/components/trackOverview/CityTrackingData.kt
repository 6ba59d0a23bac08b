/*
 * Holds a city's name with its day count and track point count.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

data class CityTrackingData(
    val cityName: String,
    val dayCount: Int,
    val trackPointCount: Int
)
