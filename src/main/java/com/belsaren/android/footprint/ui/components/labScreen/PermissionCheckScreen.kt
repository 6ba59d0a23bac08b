/*
 * Shows whether the app holds what background recording needs: background location, exemption from
 * battery optimizations, and notifications. It also flags whether the device maker is on the
 * auto-start list. readLocationPermissionStatus reduces location to a 0/1/2 level.
 * refreshPermissionState turns that level and the other checks into plain flags in MutableStates
 * owned by permissionCheckScreen, and the block given to GoogleServicesExperimentEffect calls
 * both. Rows are built by PermissionCheckContent into the same LazyColumn. Rows that need a guide
 * set the guide type and confirm action, then show the dialog, which runs the stored action only
 * after it closes.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.PowerManager
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * One permission row: status card that runs onAction when tapped.
 */
@Composable
internal fun PermissionStatusItem(
    title: String,
    description: String,
    isGranted: Boolean,
    isWarning: Boolean = false,
    customStatusText: String? = null,
    onAction: () -> Unit
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 6.dp)
            .clickable(onClick = onAction),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
    ) {
        PermissionStatusItemContent(
            title = title,
            description = description,
            isGranted = isGranted,
            isWarning = isWarning,
            iconColor = when {
                // Granted wins over warning, so a row passed both flags shows green. Red appears
                // only when neither flag is set.
                isGranted -> Color(0xFF4CAF50)
                isWarning -> Color(0xFFFFC107)
                else -> Color(0xFFFF5252)
            },
            customStatusText = customStatusText
        )
    }
}

/** 0: no location permission, 1: foreground only, 2: background too */
internal fun readLocationPermissionStatus(context: Context): Int {
    // Fine location is the gate, so a coarse-only grant counts as level 0.
    val fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
    if (!fine) return 0
    // Before Android 10 there is no separate background permission, so fine location alone gives
    // level 2. On Android 10 or later, fine without background gives 1.
    val background = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED
    return if (background) 2 else 1
}

/** Devices whose makers ship their own auto-start manager. */
internal fun isAutoStartDevice(): Boolean =
    Build.MANUFACTURER.lowercase() in setOf("xiaomi", "redmi", "huawei", "honor", "oppo", "vivo", "realme", "oneplus", "meizu", "samsung")

/**
 * Re-reads the states the permission list shows.
 */
internal fun refreshPermissionState(
    context: Context,
    permissionState: MutableState<Boolean>,
    batteryState: MutableState<Boolean>,
    autoStartState: MutableState<Boolean>,
    notificationState: MutableState<Boolean>
) {
    // Only level 2 counts as granted, so foreground-only location (level 1) shows as missing.
    permissionState.value = readLocationPermissionStatus(context) == 2
    // The result is cast without a null check, so this line assumes the power service is always
    // present.
    val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    batteryState.value = powerManager.isIgnoringBatteryOptimizations(context.packageName)
    autoStartState.value = isAutoStartDevice()
    notificationState.value = NotificationManagerCompat.from(context).areNotificationsEnabled()
}

/** Keeps the last row clear of the close button. */
@Composable
internal fun PermissionFooter() {
    // The Spacer has no size of its own; its bottom padding gives it 120dp of height.
    androidx.compose.foundation.layout.Spacer(modifier = Modifier.padding(bottom = 120.dp))
}

/**
 * 权限检查页：定位、通知、电池优化与自启动，每项点击跳转到对应设置；回到本页时刷新状态。
 */
@Composable
fun permissionCheckScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This is read immediately so location rows are right on the first frame. The other flags
    // start false until the effect block runs.
    val locationStatus = remember { mutableIntStateOf(readLocationPermissionStatus(context)) }
    val backgroundGranted = remember { mutableStateOf(false) }
    val batteryIgnored = remember { mutableStateOf(false) }
    val autoStartDevice = remember { mutableStateOf(false) }
    val notificationsEnabled = remember { mutableStateOf(false) }
    // The guide type is 3 for the battery guide; any other value shows the auto-start texts.
    val currentGuideType = remember { mutableIntStateOf(0) }
    // The action is held as a state value so a row can swap in the settings jump that the dialog's
    // confirm button will run. It defaults to a no-op.
    val onGuideConfirmAction = remember { mutableStateOf<() -> Unit>({}) }
    val showGuideDialog = remember { mutableStateOf(false) }

    GoogleServicesExperimentEffect {
        locationStatus.intValue = readLocationPermissionStatus(context)
        refreshPermissionState(context, backgroundGranted, batteryIgnored, autoStartDevice, notificationsEnabled)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
    ) {
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            item {
                Text(
                    text = stringResource(R.string.settings_permission_check_title),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold,
                    modifier = Modifier.padding(start = 16.dp, top = 66.dp, bottom = 16.dp)
                )
            }
            // PermissionCheckContent returns a block that runs on this LazyListScope, so its rows
            // follow the title item in the same list.
            PermissionCheckContent(
                context, locationStatus, autoStartDevice.value, batteryIgnored, autoStartDevice,
                currentGuideType, onGuideConfirmAction, showGuideDialog, notificationsEnabled
            ).invoke(this)
        }
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onBack,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }

    // The dialog lives outside the Box and is driven only by showGuideDialog. Confirming closes it
    // before running the stored action, so it is already gone when a settings page opens.
    if (showGuideDialog.value) {
        AlertDialog(
            onDismissRequest = { showGuideDialog.value = false },
            title = { Text(if (currentGuideType.intValue == 3) "电池优化设置" else "自启动设置") },
            text = {
                Text(
                    if (currentGuideType.intValue == 3)
                        "请在接下来的页面中将本应用的电池使用设为“不受限制”，以免后台记录被系统中断。"
                    else
                        "请在接下来的页面中允许本应用自启动和后台运行。"
                )
            },
            confirmButton = {
                TextButton(onClick = {
                    showGuideDialog.value = false
                    onGuideConfirmAction.value()
                }) { Text("去设置") }
            },
            dismissButton = {
                TextButton(onClick = { showGuideDialog.value = false }) { Text(stringResource(android.R.string.cancel)) }
            }
        )
    }
}
