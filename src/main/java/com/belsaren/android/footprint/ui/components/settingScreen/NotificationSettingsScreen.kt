/*
 * Shows whether the app may post notifications, plus two stored notification switches. The
 * permission state lives in one remembered value, seeded by notificationsAllowed and rewritten by
 * the resume observer and the permission result. The status card reads that value to choose
 * between asking for the permission and opening the system page. Each switch writes its remembered
 * state for redrawing and its PrefsStore field for keeping.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * 通知设置：通知权限状态（回到前台时重新检查），每日总结与存活提醒两个开关（写入 PrefsStore，
 * 由 DailySummaryManager 与 SystemBroadcastReceiver 读取）。
 */
@Composable
fun NotificationSettingsScreen(onBackClick: () -> Unit) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val prefs = PrefsStore.getSharedInstance()
    // Kept as Any?, though every shown writer stores a Boolean. The card later casts it to
    // MutableState<Boolean> and tests it with != true, so a null would count as not allowed.
    val notificationsEnabled = remember { mutableStateOf<Any?>(notificationsAllowed(context)) }
    // remember reads the stored flags once, when the screen enters composition, so a change made
    // elsewhere while the screen stays shown does not appear.
    val dailySummaryEnabled = remember { mutableStateOf(prefs.enableDailySummaryNotification) }
    val survivalReminderEnabled = remember { mutableStateOf(prefs.enableSurvivalReminderNotification) }

    // Re-checked on every resume, so returning from the system settings shows the new state.
    DisposableEffect(lifecycleOwner) {
        // Keyed on lifecycleOwner, the effect is disposed and rerun when the owner changes, so the
        // observer is registered on the current owner.
        val observer = LifecycleResumeObserver(context, notificationsEnabled, 0)
        lifecycleOwner.lifecycle.addObserver(observer)
        NotificationSettingsObserverDisposable(lifecycleOwner, observer)
    }
    // Opens this app's page in the system notification settings, picked out by its package name.
    fun openNotificationSettings() = context.startActivity(
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
    )
    // Registered during composition. The result writes granted straight into the shared permission
    // state before deciding on the settings page.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        notificationsEnabled.value = granted
        // Settings open only after a denial on Android 13+ when no rationale is due. After a first
        // denial the rationale is true and the screen stays as it is; once the system stops
        // showing the dialog the rationale is false and the settings page opens. With no Activity
        // found the comparison is null == false, so nothing opens.
        if (!granted && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.findActivity()?.let {
                ActivityCompat.shouldShowRequestPermissionRationale(it, Manifest.permission.POST_NOTIFICATIONS)
            } == false
        ) {
            openNotificationSettings()
        }
    }

    // The dark background and card colours are fixed values, not read from a theme.
    Box(modifier = Modifier.fillMaxSize().background(Color(0xFF0F1419))) {
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Spacer(modifier = Modifier.height(50.dp))
            Text(
                text = stringResource(R.string.settings_btn_notification),
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold
            )
            // Tapping the status card asks for the permission, or opens the app's notification
            // settings when it can no longer be asked.
            Card(
                modifier = Modifier.fillMaxWidth().clickable {
                    // Taps do nothing once notifications are allowed.
                    if (notificationsEnabled.value != true) {
                        // Below Android 13 notifications need no runtime permission, so only the
                        // system settings page can turn them on.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                        } else {
                            openNotificationSettings()
                        }
                    }
                },
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
            ) {
                @Suppress("UNCHECKED_CAST")
                NotificationSettingsCardContent(notificationsEnabled as MutableState<Boolean>).invoke(this)
            }
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF1E2A3A))
            ) {
                NotificationSwitchItemContent(
                    checked = dailySummaryEnabled.value,
                    onCheckedChange = { value ->
                        dailySummaryEnabled.value = value
                        prefs.enableDailySummaryNotification = value
                    },
                    title = stringResource(R.string.notification_daily_summary_title),
                    subtitle = stringResource(R.string.notification_daily_summary_desc)
                ).invoke(this)
                NotificationSwitchItemContent(
                    checked = survivalReminderEnabled.value,
                    onCheckedChange = { value ->
                        survivalReminderEnabled.value = value
                        prefs.enableSurvivalReminderNotification = value
                    },
                    title = stringResource(R.string.notification_survival_reminder_title),
                    subtitle = stringResource(R.string.notification_survival_reminder_desc)
                ).invoke(this)
            }
        }
        // Aligned to the Box's bottom centre, the button is drawn over the column rather than
        // placed after it.
        BottomCloseButton(
            modifier = Modifier.align(Alignment.BottomCenter).padding(bottom = 50.dp),
            text = stringResource(R.string.btn_back),
            onClick = onBackClick,
        )
    }
}

/**
 * From Android 13 the runtime permission decides. Before that the NotificationManager's app-level
 * switch decides, and a missing service counts as allowed.
 */
private fun notificationsAllowed(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    } else {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)?.areNotificationsEnabled() ?: true
    }

/**
 * LocalContext can be a ContextWrapper around the Activity, so the chain of base contexts is
 * followed until it reaches an Activity or a plain Context, which gives null.
 */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
