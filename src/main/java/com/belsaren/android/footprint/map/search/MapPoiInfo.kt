/*
 * Holds one search result's name, address and WGS-84 coordinates.
 */
package com.belsaren.android.footprint.map.search

data class MapPoiInfo(
    val name: String,
    val address: String,
    val wgsLat: Double,
    val wgsLng: Double
)
