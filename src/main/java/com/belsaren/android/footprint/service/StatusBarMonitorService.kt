/*
 * Shows one overlay row with today's point count, distance and altitude. A coroutine started in
 * onCreate reloads the point stats on the IO dispatcher every five seconds and writes them into
 * Compose state. Altitude and pressure are collected from SensorDataManager's flows inside the
 * composable. loadConfig copies the display prefs into state fields at creation and again on each
 * refresh command, and that command also moves an existing window to the stored offsets.
 */
package com.belsaren.android.footprint.service

import android.content.Intent
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.WindowManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.lifecycleScope
import app.prefs.PrefsStore
import com.belsaren.android.footprint.Manager.SensorDataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

/**
 * 状态栏监测：在状态栏高度处显示一行今日点数、里程与海拔，不接收触摸。
 * Position, text colour, size and weight come from the status-bar monitor prefs and are re-read
 * on REFRESH_CONFIG.
 */
class StatusBarMonitorService : OverlayComposeService() {

    /**
     * Differs from the running overlay's 2002.
     */
    override val notificationId = 2003
    override val notificationTitle = "状态栏监测运行中"

    /**
     * Written only by the refresh loop.
     */
    private val pointCount = mutableIntStateOf(0)
    private val distance = mutableDoubleStateOf(0.0)
    /**
     * Display state mirrored from the prefs by loadConfig; the initial values hold only until
     * onCreate calls it.
     */
    private val showPointCount = mutableStateOf(true)
    private val showDistance = mutableStateOf(true)
    private val showAltitude = mutableStateOf(true)
    // 0: dark text, 1: light text
    private val textColorMode = mutableIntStateOf(0)
    /**
     * fontSize is a text size in sp. fontWeight is clamped to 1..1000 before it reaches
     * FontWeight.
     */
    private val fontSize = mutableIntStateOf(6)
    private val fontWeight = mutableIntStateOf(700)
    private var refreshJob: Job? = null

    /**
     * FLAG_NOT_TOUCHABLE lets every touch pass through to whatever lies below.
     * FLAG_LAYOUT_IN_SCREEN allows the row to be placed over the status bar area, with the offsets
     * in pixels from the top-left corner.
     */
    override fun createLayoutParams() = WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        overlayWindowType(),
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        x = PrefsStore.sharedInstance.statusBarMonitorOffsetX
        y = PrefsStore.sharedInstance.statusBarMonitorOffsetY
    }

    override fun onCreate() {
        // Fills the config state before the base onCreate runs, so nothing built there starts from
        // the field defaults.
        loadConfig()
        super.onCreate()
        refreshJob = lifecycleScope.launch {
            while (isActive) {
                // On failure the current values are returned, so the display holds steady rather
                // than dropping to zero. The first read happens immediately, then every 5 s.
                val (count, meters) = withContext(Dispatchers.IO) {
                    try {
                        todayPointStats(this@StatusBarMonitorService)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Pair(pointCount.intValue, distance.doubleValue)
                    }
                }
                pointCount.intValue = count
                distance.doubleValue = meters
                delay(5000)
            }
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // A refresh sent while the monitor is switched off must not leave a window behind.
        if (!PrefsStore.sharedInstance.enableStatusBarMonitor) {
            // START_NOT_STICKY stops the system from recreating a service that has stopped itself.
            stopSelf()
            return START_NOT_STICKY
        }
        // If no window exists yet, only the state is updated; createLayoutParams reads the offsets
        // itself.
        if (intent?.action == ACTION_REFRESH_CONFIG) {
            loadConfig()
            val view = composeView
            if (view != null) {
                layoutParams.x = PrefsStore.sharedInstance.statusBarMonitorOffsetX
                layoutParams.y = PrefsStore.sharedInstance.statusBarMonitorOffsetY
                // Only the position needs updateViewLayout. Text settings recompose from the state
                // that loadConfig just wrote.
                windowManager.updateViewLayout(view, layoutParams)
            }
        }
        return START_STICKY
    }

    /**
     * Each state write here recomposes the row with the new setting.
     */
    private fun loadConfig() {
        val prefs = PrefsStore.sharedInstance
        showPointCount.value = prefs.statusBarMonitorShowPointCount
        showDistance.value = prefs.statusBarMonitorShowDistance
        showAltitude.value = prefs.statusBarMonitorShowAltitude
        textColorMode.intValue = prefs.statusBarMonitorTextColor
        fontSize.intValue = prefs.statusBarMonitorFontSize
        fontWeight.intValue = prefs.statusBarMonitorFontWeight
    }

    override fun onDestroy() {
        refreshJob?.cancel()
        super.onDestroy()
    }

    @Composable
    override fun WindowContent() = StatusBarContent()

    @Composable
    fun StatusBarContent() {
        // Remembered, so one manager instance serves for the whole life of the composition.
        val sensors = remember { SensorDataManager.getInstance(this) }
        // Keyed on Unit, so BarometerEffect is set up once when the row enters composition, and
        // its disposal runs when the row leaves.
        DisposableEffect(Unit) { BarometerEffect(sensors, 1).invoke(this) }
        val altitude by sensors.altitude.collectAsState()
        val pressure by sensors.pressure.collectAsState()
        // Any mode other than 1 gives black text.
        val color = if (textColorMode.intValue == 1) Color.White else Color.Black
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Disabled items are left out entirely, so the row shrinks and the 6 dp spacing
            // applies only between the items that remain.
            if (showPointCount.value) {
                statusBarItem("点", "${pointCount.intValue}", color, fontSize.intValue, fontWeight.intValue)
            }
            if (showDistance.value) {
                statusBarItem("程", formatDistance(distance.doubleValue), color, fontSize.intValue, fontWeight.intValue)
            }
            if (showAltitude.value) {
                // A pressure of 0 or less counts as no reading and shows --. Otherwise altitude is
                // rounded, so 123.6 gives 124m.
                val value = if (pressure > 0f) String.format(Locale.US, "%.0fm", altitude) else "--"
                statusBarItem("高", value, color, fontSize.intValue, fontWeight.intValue)
            }
        }
    }

    @Composable
    fun statusBarItem(label: String, value: String, color: Color, fontSize: Int, fontWeight: Int) {
        // FontWeight accepts only 1..1000 and throws outside that range, so the pref is clamped: 0
        // becomes 1 and 1200 becomes 1000. maxLines = 1 keeps each item on one line.
        Text(
            text = "$label $value",
            color = color,
            fontSize = fontSize.sp,
            fontWeight = FontWeight(fontWeight.coerceIn(1, 1000)),
            maxLines = 1
        )
    }
}
