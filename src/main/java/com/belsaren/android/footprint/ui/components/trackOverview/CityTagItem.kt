/*
 * Holds a named city point with its coordinates and a photo flag.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

data class CityTagItem(val cityName: String, val latitude: Double, val longitude: Double, val isPhoto: Boolean)
