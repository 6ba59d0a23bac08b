package com.belsaren.android.footprint.location

import android.location.Location

/**
 * Orders locations by their time.
 */
class LocationTimeComparator : Comparator<Location> {
    /**
     * Ascending by time in milliseconds. Equal times compare as 0.
     */
    override fun compare(a: Location, b: Location): Int = compareValues(a.time, b.time)
}
