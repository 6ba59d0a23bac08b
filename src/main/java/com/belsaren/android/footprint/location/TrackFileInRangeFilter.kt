/*
 * Selects track files whose name, minus .csv, parses as a time within a range.
 */
package com.belsaren.android.footprint.location

import java.io.File
import java.io.FileFilter

class TrackFileInRangeFilter(private val m: LocationDataRecorder, private val startTime: Long, private val endTime: Long)
    : FileFilter {
    override fun accept(file: File): Boolean {
        if (!LocationDataRecorder.isLocationFile(file)) return false
        val filename = file.name.removeSuffix(".csv")
        val fileTime = filename.toLongOrNull()
        if (fileTime == null) return false
        // Start is inclusive and end exclusive: 1000.csv matches 1000 to 2000 but not 500 to 1000.
        return startTime<=fileTime && fileTime<endTime

    }
}
