/*
 * Runs the settings screen for a status bar overlay. Each option is loaded from PrefsStore into
 * remembered state once, when the screen is first composed. The main switch writes its value to
 * both the state and the preference. It then starts or stops StatusBarMonitorService to match the
 * switch together with the overlay permission. The permission is read again on every resume, and
 * the service state is applied again, so coming back from the system permission page takes effect
 * without any further tap. The option cards receive the same enable and permission states, and
 * pass them to requestConfigRefresh so the running service can reload its settings.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.service.StatusBarMonitorService
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * 状态栏监测配置刷新：服务开启且有悬浮窗权限时，通知 StatusBarMonitorService 重新读取设置。
 */
object StatusBarMonitorUpdater {
    /**
     * Both states are read at call time. hasOverlayPermission changes only when the screen is
     * first composed and on resume, so a permission revoked while this screen stays open still
     * counts here until the next resume. Slider drags call this for every movement, so the service
     * can receive many refresh intents in quick succession.
     */
    @JvmStatic
    fun requestConfigRefresh(
        context: Context,
        enableStatusBarMonitor: MutableState<Boolean>,
        hasOverlayPermission: MutableState<Boolean>,
    ) {
        // A disabled monitor has no window to refresh, and startService would create one.
        if (enableStatusBarMonitor.value && hasOverlayPermission.value) {
            // This intent differs from the start intent built in applyServiceState only by its
            // action, so the service can tell a refresh apart from a plain start.
            val intent = Intent(context, StatusBarMonitorService::class.java)
            intent.action = "REFRESH_CONFIG"
            context.startService(intent)
        }
    }

    /**
     * Starts the service while the switch and the permission are both on, and stops it otherwise.
     */
    @JvmStatic
    fun applyServiceState(
        context: Context,
        enableStatusBarMonitor: MutableState<Boolean>,
        hasOverlayPermission: MutableState<Boolean>,
    ) {
        // One explicit intent serves both start and stop. stopService matches the service by
        // component, and it just returns false when the service is not running.
        val intent = Intent(context, StatusBarMonitorService::class.java)
        if (enableStatusBarMonitor.value && hasOverlayPermission.value) {
            // From Android O on, a service started this way is expected to call startForeground
            // soon after it starts, or the system raises an error against the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        } else {
            // This branch runs when either flag is false. That includes a switch left on after the
            // permission was revoked, so the overlay service is not left running without
            // permission.
            context.stopService(intent)
        }
    }
}

/**
 * 状态栏监测开关：开启且无权限 → 打开系统悬浮窗授权页；否则更新状态、保存并启动或停止服务
 */
internal fun onStatusBarMonitorSwitchChanged(
    context: Context,
    enableStatusBarMonitor: MutableState<Boolean>,
    hasOverlayPermission: MutableState<Boolean>,
    enabled: Boolean
) {
    // Turning the switch on without permission changes neither the state nor the preference, so
    // the switch stays off. The resume check later re-reads the permission, but the user must flip
    // the switch again for it to turn on.
    if (enabled && !hasOverlayPermission.value) {
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:${context.packageName}")
        )
        // context may not be an Activity, and starting an activity from a non-activity context
        // needs a new task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    } else {
        // The state is set before applyServiceState because that call reads
        // enableStatusBarMonitor.value to choose between starting and stopping. Turning the switch
        // off, with or without permission, always takes this branch.
        enableStatusBarMonitor.value = enabled
        PrefsStore.sharedInstance.enableStatusBarMonitor = enabled
        StatusBarMonitorUpdater.applyServiceState(context, enableStatusBarMonitor, hasOverlayPermission)
    }
}

/**
 * Every remembered value is copied from PrefsStore only on first composition. A preference changed
 * elsewhere while this screen stays composed is not shown until the screen is composed again.
 */
@Composable
fun StatusBarMonitorSettingsScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val prefs = PrefsStore.sharedInstance
    // Read once so the first frame is right. The resume observer below keeps it current
    // afterwards.
    val hasOverlayPermission = remember { mutableStateOf(Settings.canDrawOverlays(context)) }
    val enableStatusBarMonitor = remember { mutableStateOf(prefs.enableStatusBarMonitor) }
    val showPointCount = remember { mutableStateOf(prefs.statusBarMonitorShowPointCount) }
    val showDistance = remember { mutableStateOf(prefs.statusBarMonitorShowDistance) }
    val showAltitude = remember { mutableStateOf(prefs.statusBarMonitorShowAltitude) }
    val textColorMode = remember { mutableStateOf(prefs.statusBarMonitorTextColor) }
    val offsetX = remember { mutableStateOf(prefs.statusBarMonitorOffsetX) }
    val offsetY = remember { mutableStateOf(prefs.statusBarMonitorOffsetY) }
    val fontSize = remember { mutableStateOf(prefs.statusBarMonitorFontSize) }
    val fontWeight = remember { mutableStateOf(prefs.statusBarMonitorFontWeight) }

    // The permission is checked again on every resume, e.g. after the system overlay page.
    DisposableEffect(lifecycleOwner) {
        // The permission is refreshed before applyServiceState because that call reads it. This is
        // how the service starts after the user grants permission, but only if the switch was
        // already on.
        ResumeObserverEffect(lifecycleOwner, {
            hasOverlayPermission.value = Settings.canDrawOverlays(context)
            StatusBarMonitorUpdater.applyServiceState(context, enableStatusBarMonitor, hasOverlayPermission)
        }, 1).invoke(this)
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            spacerHeight(50f, Modifier)
            Text(
                text = "状态栏监测",
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                // PermissionStatusContent receives the permission state itself, so it sees the
                // value that the resume check writes.
                PermissionStatusContent(hasOverlayPermission).run { invoke() }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = "启用状态栏监测",
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        modifier = Modifier.weight(1f)
                    )
                    // The checked value comes only from enableStatusBarMonitor. A new
                    // ToggleStateCallback is built on each change and invoked with the new value
                    // right away.
                    Switch(
                        checked = enableStatusBarMonitor.value,
                        onCheckedChange = { enabled -> ToggleStateCallback(context, enableStatusBarMonitor, hasOverlayPermission, 2)(enabled) },
                        colors = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = Color(0xFF2A5A2A),
                            uncheckedThumbColor = Color.LightGray,
                            uncheckedTrackColor = Color.DarkGray
                        )
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                // The option switches receive the enable and permission states along with their
                // own state, which is the same pattern StatusBarMonitorSliders follows when it
                // requests a refresh.
                StatusBarMonitorPointCountSwitch(context, showPointCount, enableStatusBarMonitor, hasOverlayPermission).run { invoke() }
                StatusBarMonitorDistanceSwitch(context, showDistance, enableStatusBarMonitor, hasOverlayPermission).run { invoke() }
                StatusBarMonitorAltitudeSwitch(context, showAltitude, enableStatusBarMonitor, hasOverlayPermission).run { invoke() }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                StatusBarMonitorColorChips(context, textColorMode, enableStatusBarMonitor, hasOverlayPermission).run { invoke() }
                // StatusBarMonitorSliders stores each drag in its state and in PrefsStore before
                // it calls requestConfigRefresh. A change made while the monitor is off is
                // therefore saved but sent to no service.
                StatusBarMonitorSliders(context, offsetX, enableStatusBarMonitor, hasOverlayPermission, offsetY, fontSize).run { invoke() }
                // This passes the Card's ColumnScope explicitly. The run { invoke() } calls above
                // reach the same kind of member-extension invoke with the scope left implicit.
                StatusBarMonitorFontWeightColumn(context, fontWeight, enableStatusBarMonitor, hasOverlayPermission).invoke(this)
            }
            // The tall spacer lets the last card scroll clear of the close button, which sits over
            // the content at the bottom.
            Spacer(modifier = Modifier.height(120.dp))
        }
        // This is a sibling of the scrolling Column and is drawn after it, so it stays on top of
        // the cards and does not scroll.
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onNavigateBack,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }
}
