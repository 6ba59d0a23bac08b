/*
 * Turns batches of points received over BLE into Location objects, passes each one to onLocation,
 * and emits a debounced count of new points on dataUpdated. start launches one collector on a
 * background scope over bleTrackClient.points. Every batch restarts a three-second timer.
 * pendingPoints, guarded by the receiver's lock, adds up the counts until the timer fires and
 * drains them.
 */
package com.belsaren.android.footprint.ble

import android.content.Context
import android.location.Location
import android.os.Build
import com.belsaren.android.footprint.Manager.LocalLogManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import app.prefs.PrefsStore

class BleDataReceiver(
    private val context: Context,
    private val bleTrackClient: BleTrackClient,
    private val onLocation: suspend (location: Location) -> Unit
) {

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /**
     * One buffered slot lets emit return without suspending while a single update waits for a slow
     * collector.
     */
    private val _dataUpdated = MutableSharedFlow<Int>(extraBufferCapacity = 1)
    val dataUpdated: SharedFlow<Int> = _dataUpdated.asSharedFlow()

    private var pendingPoints = 0
    private var debounceJob: Job? = null

    @Volatile
    private var started = false

    fun start() {
        // Calls after the first return at once, so only one collector runs.
        if (started) return
        started = true
        pendingPoints = 0

        LocalLogManager.getInstance(context).writeLogAsync("BleDataReceiver: start: begin collecting BLE points")

        scope.launch {
            bleTrackClient.points.collect { points ->
                if (points.isEmpty() || PrefsStore.getSharedInstance().bleRole != "client") return@collect

                for (p in points) {
                    val location = Location("ble").apply {
                        latitude = p.latitude
                        longitude = p.longitude
                        altitude = p.altitude
                        // A negative value is the codec's marker for a missing field, so that
                        // field stays unset on the Location.
                        if (p.speed >= 0) speed = p.speed
                        if (p.bearing >= 0) bearing = p.bearing
                        if (p.hAccuracy >= 0) accuracy = p.hAccuracy
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if (p.vAccuracy >= 0) verticalAccuracyMeters = p.vAccuracy
                        }
                        // Timestamps arrive in seconds, and Location.time expects milliseconds.
                        time = p.timestamp * 1000
                    }
                    onLocation(location)
                }

                synchronized(this@BleDataReceiver) { pendingPoints += points.size }

                // Restart the debounce so a burst of batches produces a single update
                debounceJob?.cancel()
                // Example: batches of 5 and 7 points that arrive within three seconds cancel the
                // first timer and produce a single emission of 12.
                debounceJob = scope.launch {
                    delay(3000)
                    val toEmit = synchronized(this@BleDataReceiver) {
                        val n = pendingPoints
                        pendingPoints = 0
                        n
                    }
                    LocalLogManager.getInstance(context)
                        .writeLogAsync("BleDataReceiver: debounce fired: $toEmit new points, emitting dataUpdated")
                    _dataUpdated.emit(toEmit)
                }
            }
        }
    }

    companion object
}
