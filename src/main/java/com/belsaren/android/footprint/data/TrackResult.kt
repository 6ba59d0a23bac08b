/*
 * Pairs a flat list of track points with a list of point segments.
 */
package com.belsaren.android.footprint.data

import geo.TrackPoint

data class TrackResult(
    val points: List<TrackPoint>,
    val segments: List<List<TrackPoint>>
)
