/*
 * A named region made of polygons, each a list of DoubleArray points.
 */
package com.belsaren.android.footprint.Manager

data class GeoFeature(
    val name: String,
    val polygons: List<List<DoubleArray>> 
)
