/*
 * Reads outline segments through GeoJsonLoader on the IO dispatcher, then writes them to the state
 * back on the caller's dispatcher.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun updateOutlineSegments(
    context: Context,
    outlineSegments: MutableState<List<OutlineSegment>>
) {
    val segments = withContext(Dispatchers.IO) {
        GeoJsonLoader.loadOutlineSegments(context)
    }
    outlineSegments.value = segments
}
