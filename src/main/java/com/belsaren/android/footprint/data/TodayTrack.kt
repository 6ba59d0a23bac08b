/*
 * Maps today's records, in order, to track points built from longitude and latitude.
 */
package com.belsaren.android.footprint.data

import geo.TrackPoint

suspend fun TrackDataProvider.getTodayTrack(): List<TrackPoint> {
    return getTodayTrackData().map { record -> TrackPoint.GeoPointFactory.fromLngLat(record.longitude, record.latitude) }
}
