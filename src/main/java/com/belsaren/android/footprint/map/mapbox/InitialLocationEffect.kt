/*
 * Pushes each new fix into the heading tracker and, while moving, nudges its bearing offset toward
 * the GPS bearing. On the first usable fix, when no stored longitude exists, it eases the camera
 * there at zoom 15. The shared hasInitialLocationSet flag limits that camera move to one time.
 */
package com.belsaren.android.footprint.map.mapbox

import android.location.Location
import androidx.compose.runtime.MutableState
import app.prefs.PrefsStore
import com.mapbox.maps.MapboxMap
import com.mapbox.maps.plugin.animation.easeTo

internal suspend fun setInitialLocation(
    currentLocation: Location?,
    locationSource: HeadingLocationTracker,
    hasInitialLocationSet: MutableState<Boolean>,
    mapboxMap: MutableState<MapboxMap?>
) {
    val location = currentLocation ?: return
    locationSource.location = location

    // The offset is corrected only when the fix reports a speed above 1 m/s and also has a
    // bearing.
    if (location.hasSpeed() &&
        location.speed > 1 &&
        location.hasBearing()
    ) {
        // Smooth the offset between GPS bearing and raw bearing, kept within [-180, 180]
        var nowMagneticOffset = location.bearing - locationSource.rawBearing
        while (nowMagneticOffset > 180) {
            nowMagneticOffset -= 360f
        }
        while (nowMagneticOffset < -180) {
            nowMagneticOffset += 360f
        }
        // Wrapping the delta takes the short way round: an offset of 170 and a new value of -170
        // give a delta of 20, not -340.
        var offsetDelta = nowMagneticOffset - locationSource.bearingOffset
        while (offsetDelta > 180f) {
            offsetDelta -= 360f
        }
        while (offsetDelta < -180f) {
            offsetDelta += 360f
        }
        // Each fix moves the offset a tenth of the way toward the new value, so a delta of 20 adds
        // 2 degrees.
        locationSource.bearingOffset += offsetDelta * 0.1f
        while (locationSource.bearingOffset > 180f) {
            locationSource.bearingOffset -= 360f
        }
        while (locationSource.bearingOffset < -180f) {
            locationSource.bearingOffset += 360f
        }
    }

    locationSource.pushUpdate()
    // A fix with a latitude or longitude of exactly zero is skipped.
    if (hasInitialLocationSet.value ||
        location.latitude == 0.0 ||
        location.longitude == 0.0
    ) {
        return
    }
    
    // The stored longitude is truncated to an integer, so any value between -1 and 1 counts as
    // zero and still allows the move.
    if (PrefsStore.sharedInstance.lastLocationLongitude.toInt() != 0) {
        return
    }
    
    val map = mapboxMap.value ?: return
    val options = com.mapbox.maps.CameraOptions.Builder()
        .center(
            com.mapbox.geojson.Point.fromLngLat(
                location.longitude,
                location.latitude
            )
        )
        .zoom(15.0)
        .build()
    map.easeTo(options)
    // The flag is set only after the camera move, so a null map leaves a later call free to try
    // again.
    hasInitialLocationSet.value = true
}
