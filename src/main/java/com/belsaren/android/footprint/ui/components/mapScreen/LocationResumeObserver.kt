/*
 * On every resume of the map screen, this consumes the shared pending flag, refreshes the shown
 * location and endpoint, resets map UI state if the flag had been set, and writes a status code
 * into count. The codes follow a fixed priority: 1 for missing location permission, 2 for battery
 * optimization, 4 for GPS paused by the Wi-Fi manager, 3 for the scheduled night window and 0 for
 * none. Other lifecycle events are ignored.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.app.Activity
import android.content.Context
import android.location.Location
import android.os.Build
import android.os.PowerManager

import androidx.compose.runtime.MutableState
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import app.mapscreen.MapScreenState
import app.prefs.PrefsStore

import com.belsaren.android.footprint.SyncState
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.location.WifiAutoGpsManager
import com.belsaren.android.footprint.utils.PermissionManager

/**
 * 主屏生命周期事件监听
 *
 * @property locationTracker 位置跟踪器
 * @property viewModel 地图屏幕状态
 * @property context 上下文
 * @property locationState 当前位置状态
 */
class LocationResumeObserver(
    val locationTracker: LocationManager2,
    val viewModel: MapScreenState,
    val context: Context,
    val locationState: MutableState<Location?>
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            // The flag is read and then cleared, so only the first resume after it is set triggers
            // the reset below.
            val wasPending = SyncState.isPending
            SyncState.isPending = false
            // Refresh current location when returning to foreground
            val currentLocation = locationTracker.lastLocation
            // A null last location leaves the previous value on screen.
            if (currentLocation != null) {
                locationState.value = currentLocation
            }

            val currentEndpoint = PrefsStore.getSharedInstance().runningModel
            viewModel.baseUrl.value = currentEndpoint

            // This is computed before any reset and is consulted only when no reset is pending.
            val hasDetail =
                viewModel.clusterEnabled.value ||
                    viewModel.locked.value ||
                    viewModel.focusStep.value != null ||
                    viewModel.stepDetail.value != null
            if (wasPending) {
                // The expanded view resets only flags and overlays, while the collapsed branch
                // also clears search, filter, timeline, selections and visible items and bumps
                // both version counters.
                if (viewModel.expanded.value) {
                    viewModel.clusterEnabled.value = false
                    viewModel.keepScreenOn.value = false
                    viewModel.locked.value = false
                    viewModel.showMenu.value = false
                    viewModel.showLayers.value = false
                    viewModel.showShare.value = false
                    viewModel.showStats.value = false
                } else {

                    viewModel.clusterEnabled.value = false
                    viewModel.keepScreenOn.value = false


                    viewModel.locked.value = false

                    viewModel.showMenu.value = false
                    viewModel.showLayers.value = false
                    viewModel.showShare.value = false
                    viewModel.showStats.value = false
                    viewModel.showSearch.value = false
                    viewModel.showFilter.value = false
                    viewModel.showTimeline.value = false
                    viewModel.selectedTrack.value = null
                    viewModel.selectedPhoto.value = null
                    viewModel.selectedPoint.value = null
                    viewModel.visibleTracks.value = emptyList()
                    viewModel.selectedRange.value = null
                    viewModel.isPlaying.value = false
                    viewModel.visiblePhotos.value = emptySet()
                    viewModel.requestsVersion.value += 1
                    viewModel.autoCenter.value = true
                    viewModel.showTrackInfo.value = false
                    viewModel.showPhotoInfo.value = false
                    viewModel.refreshVersion.value += 1
                    viewModel.animationType.value = TrackUtils.DrawPointAnimationType.SCALE_MODE
                    // Exactly one of these values changes: a spacing other than 2 is set to 2, and
                    // otherwise selectedIndex is incremented, so one of the two always moves.
                    if (viewModel.spacing.value != 2) {
                        viewModel.spacing.value = 2
                    } else {
                        viewModel.selectedIndex.value = viewModel.selectedIndex.value + 1
                    }
                }
            } else {
                // Without a pending reset, selectedIndex is bumped only when spacing is already 2
                // and no cluster, lock, focus step or step detail is active.
                if (!hasDetail && viewModel.spacing.value == 2) {
                    viewModel.selectedIndex.value = viewModel.selectedIndex.value + 1
                }
            }

            val activity = context as Activity
            val missingPermissions = !PermissionManager(activity).hasLocationPermissions()
            // Later checks only run when the earlier ones did not match
            val restrictedByBattery by lazy {
                val manufacturer = Build.MANUFACTURER.lowercase()
                val isBatteryManufacturer =
                    manufacturer.contains("xiaomi") || manufacturer.contains("oppo")
                if (!isBatteryManufacturer) {
                    false
                } else {
                    val powerManager = context.getSystemService(Context.POWER_SERVICE) as? PowerManager
                    powerManager != null &&
                        !powerManager.isIgnoringBatteryOptimizations(context.packageName)
                }
            }
            val wifiAutoGpsPaused by lazy { WifiAutoGpsManager.getInstance(context).isGpsPaused() }
            val inNightWindow by lazy { isInScheduledNightWindow() }
            // The Wi-Fi pause is tested before the night window, so when both hold, count is 4
            // rather than 3.
            viewModel.count.value =
                when {
                    missingPermissions -> 1
                    restrictedByBattery -> 2
                    wifiAutoGpsPaused -> 4
                    inNightWindow -> 3
                    else -> 0
                }
        }
    }
}

/**
 * 当前时刻是否在夜间低功耗时段内（设置开启时）：[开始小时, 结束小时)，开始大于结束时跨过午夜，
 * 例如 22 到 6 点。
 */
internal fun isInScheduledNightWindow(): Boolean {
    val prefs = PrefsStore.getSharedInstance()
    // A disabled setting returns false before any hour is read.
    if (!prefs.enableNightLowPowerMode) return false
    val start = prefs.nightModeStartHour
    val end = prefs.nightModeEndHour
    val hour = java.util.Calendar.getInstance().get(java.util.Calendar.HOUR_OF_DAY)
    // With start 8 and end 18, hour 17 is inside and hour 18 is not, and with start 23 and end 5,
    // hour 0 is inside. Equal start and end give an empty range, so the result is false.
    return if (start <= end) hour in start until end else hour >= start || hour < end
}
