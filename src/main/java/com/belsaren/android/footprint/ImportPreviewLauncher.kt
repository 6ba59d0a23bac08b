/*
 * Checks a start and end point and a time range held in Compose state. When all of them are valid,
 * it opens ImportPreviewMapActivity with them as intent extras. Otherwise it shows a short toast
 * naming the first missing or invalid input.
 */
package com.belsaren.android.footprint

import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.tencent.tencentmap.mapsdk.maps.model.LatLng

/**
 * Because it is a () -> Unit, an instance can be passed directly as a click handler. The state
 * values are read at each call, not at construction.
 */
class ImportPreviewLauncher(
    private val context: Context,
    private val noStartPointMessage: String,
    private val noEndPointMessage: String,
    private val noTimeMessage: String,
    private val invalidTimeOrderMessage: String,
    private val startPoint: MutableState<LatLng?>,
    private val endPoint: MutableState<LatLng?>,
    private val startTime: MutableState<Long?>,
    private val endTime: MutableState<Long?>,
    private val startStation: MutableState<String>,
    private val endStation: MutableState<String>
) : () -> Unit {
    /**
     * The checks run in a fixed order and stop at the first failure: start point, end point, both
     * times, then time order.
     */
    override fun invoke() {
        val sp = startPoint.value
        if (sp == null) {
            Toast.makeText(context, noStartPointMessage, Toast.LENGTH_SHORT).show()
        } else {
            val ep = endPoint.value
            if (ep == null) {
                Toast.makeText(context, noEndPointMessage, Toast.LENGTH_SHORT).show()
            } else {
                val st = startTime.value
                val et = endTime.value
                if (st == null || et == null) {
                    Toast.makeText(context, noTimeMessage, Toast.LENGTH_SHORT).show()
                } else if (et <= st) {
                    Toast.makeText(context, invalidTimeOrderMessage, Toast.LENGTH_SHORT).show()
                } else {
                    // Station names are passed unchanged, even when empty; only points and times
                    // are checked.
                    val intent = Intent(context, ImportPreviewMapActivity::class.java).apply {
                        putExtra("start_lat", sp.latitude)
                        putExtra("start_lng", sp.longitude)
                        putExtra("end_lat", ep.latitude)
                        putExtra("end_lng", ep.longitude)
                        putExtra("start_station", startStation.value)
                        putExtra("end_station", endStation.value)
                        putExtra("start_time", st)
                        putExtra("end_time", et)
                    }
                    // No FLAG_ACTIVITY_NEW_TASK is set, so the context needs to be an Activity for
                    // this start to succeed.
                    context.startActivity(intent)
                }
            }
        }
    }
}
