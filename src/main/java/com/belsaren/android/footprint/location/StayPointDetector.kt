/*
 * Holds a log manager for the given context and a public mutable buffer of locations paired with
 * Long values; the class defines no methods.
 */
package com.belsaren.android.footprint.location

import android.content.Context
import android.location.Location
import com.belsaren.android.footprint.Manager.LocalLogManager

class StayPointDetector(private val context: Context) {
    private val logger = LocalLogManager.getInstance(context)
    
    // 位置缓冲区
    val locationBuffer = mutableListOf<Pair<Location, Long>>()
    
    companion object

}
