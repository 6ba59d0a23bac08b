/*
 * Builds a MapPoint from a longitude and latitude, in that order.
 */
package com.belsaren.android.footprint.map.core

import mapmodel.MapPoint

fun MapPoint.Companion.fromLngLat(longitude: Double, latitude: Double): MapPoint =
    MapPoint(longitude = longitude, latitude = latitude)
