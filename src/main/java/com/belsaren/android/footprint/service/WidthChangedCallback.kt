/*
 * Passes the width in pixels from the given layout coordinates to the wrapped (Int) -> Unit
 * callback.
 */
package com.belsaren.android.footprint.service

import androidx.compose.ui.layout.LayoutCoordinates

// kind：0 为 FloatingMonitorService，其他为 FloatingRunningService，两者处理相同
class WidthChangedCallback(private val callback: (Int) -> Unit, kind: Int) : (LayoutCoordinates) -> Unit {
    override fun invoke(coordinates: LayoutCoordinates) {
        callback(coordinates.size.width)
    }
}
