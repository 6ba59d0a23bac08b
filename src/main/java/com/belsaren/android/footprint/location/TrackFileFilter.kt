/*
 * Lists recorded track files by accepting only those the recorder's location-file check
 * recognizes.
 */
package com.belsaren.android.footprint.location

import java.io.File
import java.io.FileFilter

class TrackFileFilter(private val m:LocationDataRecorder) : FileFilter {
    override  fun accept(pathname: File)= LocationDataRecorder.isLocationFile(pathname)

}
