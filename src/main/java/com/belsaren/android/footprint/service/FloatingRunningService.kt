/*
 * Shows a floating overlay during a run. A coroutine started in onCreate ticks once a second and
 * derives the elapsed time from the saved start pref. Every fifth tick it re-reads the run's track
 * on the IO dispatcher to refresh the point count, distance and calories. These values live in
 * Compose state fields, so the card recomposes whenever the loop writes them. dockState selects
 * which of three cards WindowContent draws, and onDestroy cancels the loop.
 */
package com.belsaren.android.footprint.service

import android.content.Intent
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import app.prefs.PrefsStore
import com.belsaren.android.footprint.MainMapActivity
import com.belsaren.android.footprint.Manager.RealmModelManager
import com.belsaren.android.footprint.data.TrackDataProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 运动悬浮窗：运动模式开启后显示计时、距离、消耗和记录点数，可拖动并吸附到屏幕边缘，点击回到地图。
 * The run start (epoch seconds) is the `runningStartTime` pref that the map screen writes on start.
 */
class FloatingRunningService : OverlayComposeService() {

    /**
     * Picks the layout in runningFloatingContent: NONE draws the full card, HORIZONTAL a one-row
     * strip and VERTICAL a narrow column. The shown code only ever writes NONE back; dockState is
     * also handed to DockSnapAction.
     */
    enum class DockMode { NONE, HORIZONTAL, VERTICAL }

    /**
     * Differs from StatusBarMonitorService's 2003, so these two services never share an id.
     */
    override val notificationId = 2002
    override val notificationTitle = "运动记录中"

    /**
     * Compose state written by the refresh loop and read by the cards. elapsedSeconds changes
     * every second; the other three change only when the track is re-read.
     */
    private val elapsedSeconds = mutableLongStateOf(0L)
    private val distance = mutableDoubleStateOf(0.0)
    private val calories = mutableDoubleStateOf(0.0)
    private val pointCount = mutableIntStateOf(0)
    /**
     * Starts as NONE, so the full card shows first.
     */
    private val dockState: MutableState<Any?> = mutableStateOf(DockMode.NONE)
    /**
     * Handed to DockSnapAction and PositionXUpdater; this class never reads it itself.
     */
    private val dockedRight = mutableStateOf(false)
    /**
     * Kept so that onDestroy can cancel the loop.
     */
    private var refreshJob: Job? = null

    /**
     * The window wraps the card's size. FLAG_NOT_FOCUSABLE leaves keyboard focus with the app
     * underneath, while the card still receives touches.
     */
    override fun createLayoutParams() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        overlayWindowType(),
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT
    ).apply {
        // With TOP|START gravity, x and y are pixel offsets from the top-left corner, so the card
        // first appears 40 px in and 400 px down.
        gravity = Gravity.TOP or Gravity.START
        x = 40
        y = 400
    }

    override fun onCreate() {
        super.onCreate()
        // The loop runs in the service's lifecycle scope, so it stops at destruction even apart
        // from the explicit cancel.
        refreshJob = lifecycleScope.launch {
            // tick counts loop passes since creation. Because it starts at 0, the first pass reads
            // the track at once.
            var tick = 0
            while (isActive) {
                // The start is re-read every second, so a run started or stopped on the map screen
                // shows up within a second.
                val start = PrefsStore.sharedInstance.runningStartTime
                val now = System.currentTimeMillis() / 1000
                // A start of 0, or one later than now, yields 0. For example, start 1000 and now
                // 1065 give 65 s, shown as 00:01:05.
                elapsedSeconds.longValue = if (start in 1..now) now - start else 0L
                // The track is re-read every 5 s; the timer ticks every second.
                if (tick % 5 == 0 && start > 0) {
                    // A failed read is logged and yields null, which leaves the last shown stats
                    // in place instead of zeroing them.
                    val stats = withContext(Dispatchers.IO) {
                        try {
                            runningStats(start, now)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                    }
                    // After a run stops and start returns to 0, these keep their last values while
                    // the timer shows 0.
                    if (stats != null) {
                        pointCount.intValue = stats.first
                        distance.doubleValue = stats.second
                        // For example, 5000 m gives 5 × 60 × 1.036 = 310.8 kcal, which the cards
                        // display as 311.
                        calories.doubleValue = caloriesForDistance(stats.second)
                    }
                }
                // tick advances even while no run is active, so after a start the first track read
                // can come up to four seconds later.
                tick++
                delay(1000)
            }
        }
    }

    /**
     * Returns the pair (number of points, metres) for the span start..end. Points are sorted by
     * dataTime first, so each segment joins fixes that are consecutive in time.
     */
    private suspend fun runningStats(start: Long, end: Long): Pair<Int, Double> {
        val manager = RealmModelManager.getInstance(this)
        // A run of today is still in the recorder's day file: TrackDataProvider reads it (older days from Realm).
        val points = TrackDataProvider.getInstance(this).getRunningSessionTrackData(start, end).sortedBy { it.dataTime }
        // With fewer than two points the loop does not run, giving 0.0 m.
        var meters = 0.0
        for (i in 1 until points.size) {
            val segment = manager.calculateDistance(
                points[i - 1].latitude, points[i - 1].longitude, points[i].latitude, points[i].longitude
            )
            // Jumps of 10 km or more are ignored, as in the running view.
            if (segment < 10000) meters += segment
        }
        // The count includes every point, even those on either side of a skipped jump. For
        // example, segments of 120 m and 12 000 m give (3, 120.0).
        return Pair(points.size, meters)
    }

    /**
     * START_STICKY asks the system to recreate the service after killing it, which restarts the
     * refresh loop through onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        return START_STICKY
    }

    /**
     * Cancels the loop before the base teardown runs.
     */
    override fun onDestroy() {
        refreshJob?.cancel()
        super.onDestroy()
    }

    @Composable
    override fun WindowContent() = runningFloatingContent()

    @Composable
    fun runningFloatingContent() {
        // remember keeps these callbacks as the same objects across recompositions. draggable's
        // pointerInput is keyed on Unit and is never restarted, so it keeps using the lambdas it
        // captured first.
        val onDrag = remember { DragOffsetHandler(this, 1) }
        // Receives the screen size and both dock state holders. It is passed only to the full
        // card, so it runs only when a drag on that card ends.
        val onDragEnd = remember { DockSnapAction(this, screenWidth, screenHeight, dockState, dockedRight, 1) }
        val openApp = remember {
            {
                val intent = Intent(this, MainMapActivity::class.java)
                // NEW_TASK is required to start an activity from a service context. SINGLE_TOP
                // reuses the map screen if it is already on top instead of stacking another copy.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP
                startActivity(intent)
            }
        }
        // NONE, and any value other than the two dock modes, falls through to the full card.
        when (dockState.value) {
            DockMode.HORIZONTAL -> runningHorizontalDockedCard(
                elapsedSeconds.longValue, distance.doubleValue, calories.doubleValue, pointCount.intValue, onDrag
            )
            // Tapping the vertical strip sets NONE, which expands it back to the full card.
            DockMode.VERTICAL -> runningDockedFloatingCard(
                elapsedSeconds.longValue, distance.doubleValue, calories.doubleValue, pointCount.intValue, onDrag
            ) { _: Unit -> dockState.value = DockMode.NONE }
            else -> runningFloatingCard(
                elapsedSeconds.longValue, distance.doubleValue, calories.doubleValue, pointCount.intValue,
                onDrag, onDragEnd, openApp
            )
        }
    }

    /**
     * Because pointerInput is keyed on Unit, the gesture detector is set up only once. Consuming
     * each change keeps the movement from reaching other pointer handlers. detectDragGestures
     * waits for touch slop, so a plain tap still reaches clickable.
     */
    private fun Modifier.draggable(onDrag: (Offset) -> Unit, onDragEnd: () -> Unit): Modifier =
        pointerInput(Unit) {
            detectDragGestures(onDragEnd = onDragEnd) { change, dragAmount ->
                change.consume()
                onDrag(dragAmount)
            }
        }

    @Composable
    fun runningFloatingCard(
        elapsedSeconds: Long, distance: Double, calories: Double, pointCount: Int,
        onDrag: (Offset) -> Unit, onDragEnd: () -> Unit, onClick: () -> Unit
    ) {
        // clip comes before background so the fill gets rounded corners. padding comes last so the
        // drag and click area covers the whole card, margins included.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(12.dp))
                .background(Color(0xCC1C1C1E))
                .draggable(onDrag, onDragEnd)
                .clickable(onClick = onClick)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            Text(text = formatElapsed(elapsedSeconds), color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
            Text(text = "距离 ${formatDistance(distance)}", color = Color.White, fontSize = 12.sp)
            // Locale.US keeps the digits ASCII whatever the device locale, and %.0f rounds to
            // whole kilocalories.
            Text(text = String.format(Locale.US, "消耗 %.0f 千卡", calories), color = Color.White, fontSize = 12.sp)
            Text(text = "点数 $pointCount", color = Color.White.copy(alpha = 0.7f), fontSize = 11.sp)
        }
    }

    @Composable
    fun runningDockedFloatingCard(
        elapsedSeconds: Long, distance: Double, calories: Double, pointCount: Int,
        onDrag: (Offset) -> Unit, onExpand: (Unit) -> Unit
    ) {
        // onWidth is created once. It wraps a PositionXUpdater given screenWidth + 20 and the
        // dockedRight flag, and it receives this card's coordinates whenever its global layout
        // changes.
        val onWidth = remember { WidthChangedCallback(PositionXUpdater(this, screenWidth + 20, dockedRight, 1), 1) }
        // Ending any drag on this card sets NONE directly instead of running DockSnapAction, so
        // the card comes back undocked.
        Column(
            modifier = Modifier
                .onGloballyPositioned(onWidth)
                .clip(RoundedCornerShape(8.dp))
                .background(Color(0xCC1C1C1E))
                .draggable(onDrag) { dockState.value = DockMode.NONE }
                .clickable { onExpand(Unit) }
                .padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(text = formatElapsed(elapsedSeconds), color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            Text(text = formatDistance(distance), color = Color.White, fontSize = 11.sp)
        }
    }

    @Composable
    fun runningHorizontalDockedCard(
        elapsedSeconds: Long, distance: Double, calories: Double, pointCount: Int,
        onDrag: (Offset) -> Unit
    ) {
        // This strip is not clickable; only finishing a drag leaves it, switching back to the full
        // card.
        Row(
            modifier = Modifier
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xCC1C1C1E))
                .draggable(onDrag) { dockState.value = DockMode.NONE }
                .padding(horizontal = 12.dp, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(text = formatElapsed(elapsedSeconds), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(text = formatDistance(distance), color = Color.White, fontSize = 12.sp)
            Text(text = String.format(Locale.US, "%.0f 千卡", calories), color = Color.White, fontSize = 12.sp)
        }
    }

    companion object {
        /**
         * For example, 3725 s gives 01:02:05. Hours are not wrapped, so 100 h shows as 100:00:00.
         */
        fun formatElapsed(seconds: Long): String =
            String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)

        /** Running energy: about 1.036 kcal per kg per km, for a 60 kg runner. */
        fun caloriesForDistance(meters: Double): Double = meters / 1000.0 * 60.0 * 1.036
    }
}
