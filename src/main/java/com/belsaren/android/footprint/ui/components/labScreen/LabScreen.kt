/*
 * Builds the lab's entry list and the Google services experiment screen. Each tappable entry ends
 * in startLabActivity, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity and
 * then starts the intent. Entries that open a sub-screen of LabActivity go through openLabTarget,
 * which passes the screen's name in the "target_screen" extra. The Google services screen keeps
 * three remembered states. It seeds the preference state from PrefsStore, and the block handed to
 * GoogleServicesExperimentEffect fills or re-reads all three. The status and settings cards then
 * render from these states.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import app.browser.GmsAvailability
import app.prefs.PrefsStore
import com.belsaren.android.footprint.GoogleServicesExperimentActivity
import com.belsaren.android.footprint.LabActivity
import com.belsaren.android.footprint.LogViewerActivity
import com.belsaren.android.footprint.NightLowPowerModeActivity
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.TrainImportActivity
import com.belsaren.android.footprint.WifiAutoGpsActivity
import com.belsaren.android.footprint.keepalive.AutoStartManager
import com.belsaren.android.footprint.location.LocationManager2
import com.belsaren.android.footprint.spacerHeight
import com.belsaren.android.footprint.ui.components.BottomCloseButton

/**
 * 实验室入口列表：每一项打开一个实验页面或系统设置页。
 */
@Composable
fun LabScreen(
    onNavigateBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The context is captured once here and passed down, so every card's click handler starts its
    // intent from the screen's own context.
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419)),
        contentAlignment = Alignment.TopStart
    ) {
        // The close button is a later child of the Box, so it is drawn over the scrolling column
        // rather than below it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            spacerHeight(50f, Modifier)
            Text(
                text = stringResource(R.string.settings_lab_title),
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(vertical = 16.dp)
            )
            LabExperimentsList(context)
            // The 120dp tail lets the last card scroll above the close button, which sits 50dp
            // from the bottom and overlaps the column.
            Spacer(modifier = Modifier.height(120.dp))
        }
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onNavigateBack,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }
}

/**
 * The entries, in the order of the lab's navigation actions 0 to 11.
 */
@Composable
internal fun LabExperimentsList(context: Context) {
    // The two entries "应用权限" and the battery entry both open the same app details page; only their
    // texts differ.
    ExperimentCard("蓝牙设置", "打开系统蓝牙设置页") { openBluetoothSettingsPage(context) }
    ExperimentCard("应用权限", "打开本应用的系统详情页，检查定位与通知权限") { openAppSettings(context) }
    ExperimentCard(stringResource(R.string.perm_battery_title), "打开本应用的系统详情页，允许后台运行") { openAppSettings(context) }
    ExperimentCard(stringResource(R.string.perm_autostart_title), stringResource(R.string.perm_autostart_desc)) { AutoStartManager(context).openAutoStartSettings() }
    ExperimentCard("Google 服务定位", "使用 Google Play Services 的融合定位") { openGoogleServicesSettings(context) }
    ExperimentCard(stringResource(R.string.night_mode_title), stringResource(R.string.night_mode_desc)) { startLabActivity(context, Intent(context, NightLowPowerModeActivity::class.java)) }
    ExperimentCard(stringResource(R.string.log_title), "查看与分享每日运行日志") { startLabActivity(context, Intent(context, LogViewerActivity::class.java)) }
    // These three entries share LabActivity and differ only by the target string, so each string
    // must match a name LabActivity accepts.
    ExperimentCard(stringResource(R.string.lab_ble_share_title), stringResource(R.string.lab_ble_share_desc)) { openLabTarget(context, "ble_share") }
    ExperimentCard(stringResource(R.string.floating_settings_screen_title), stringResource(R.string.floating_settings_enable_desc)) { openLabTarget(context, "floating_monitor") }
    ExperimentCard("状态栏监测", "在状态栏区域显示记录点数、距离与海拔") { openLabTarget(context, "status_bar_monitor") }
    ExperimentCard(stringResource(R.string.labWifiAutoGpsControl), stringResource(R.string.labWifiAutoGpsControlHint)) { startLabActivity(context, Intent(context, WifiAutoGpsActivity::class.java)) }
    ExperimentCard(stringResource(R.string.train_import_title), "识别车票并导入火车行程") { startLabActivity(context, Intent(context, TrainImportActivity::class.java)) }
}

@Composable
internal fun ExperimentCard(title: String, description: String, onClick: () -> Unit) {
    // Padding comes before clickable in the chain, so the 12dp gap under each card is spacing and
    // does not react to taps.
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = 12.dp)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
    ) {
        ExperimentCardContent(title, description)
    }
}

/**
 * Builds an explicit intent for LabActivity and tags it with the sub-screen to show, e.g.
 * "ble_share" for the BLE sharing entry.
 */
private fun openLabTarget(context: Context, target: String) {
    val intent = Intent(context, LabActivity::class.java)
    intent.putExtra("target_screen", target)
    startLabActivity(context, intent)
}

private fun startLabActivity(context: Context, intent: Intent) {
    // NEW_TASK lets a non-Activity context start the screen too.
    if (context !is android.app.Activity) intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // startActivity throws if no activity handles the intent, and this helper does not catch it;
    // only openGoogleServicesSettings wraps the call.
    context.startActivity(intent)
}

private fun openBluetoothSettingsPage(context: Context) {
    // An implicit system intent, so no package or extra is needed; it still goes through
    // startLabActivity to get NEW_TASK when required.
    startLabActivity(context, Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
}

/**
 * 打开本应用的系统详情设置页
 */
fun openAppSettings(context: Context) {
    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    // A "package" URI built from this app's package name selects this app's details page rather
    // than the app list.
    intent.data = Uri.fromParts("package", context.packageName, null)
    startLabActivity(context, intent)
}

/**
 * Google Play Services present: the lab's Google services screen; absent: the system details page
 * of the services package, where they can be installed or enabled.
 */
fun openGoogleServicesSettings(context: Context) {
    // There are three cases. If GMS is available and the caller is any other context, such as the
    // lab list, the experiment activity opens. If the caller is already that activity, or if GMS
    // is missing, the system details page for the GMS package opens instead.
    if (GmsAvailability.isAvailable(context) && context !is GoogleServicesExperimentActivity) {
        startLabActivity(context, Intent(context, GoogleServicesExperimentActivity::class.java))
    } else {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", "com.google.android.gms", null)
        try {
            startLabActivity(context, intent)
        } catch (e: Exception) {
            // Failures such as no handler for the details intent are only printed, and the screen
            // stays as it was.
            e.printStackTrace()
        }
    }
}

/**
 * Google 服务实验页：服务状态、版本，以及是否使用 Google 定位。
 */
@Composable
fun GoogleServicesExperimentScreen(
    onNavigateBack: () -> Unit,
    onNavigateToMap: (() -> Unit)?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // All three start with defaults and are overwritten when the effect block runs. isAvailable
    // starts false and version starts empty, so the first frame shows GMS as missing.
    val isAvailable = remember { mutableStateOf(false) }
    val version = remember { mutableStateOf("") }
    // Seeded from the stored preference, so the switch shows the saved value before the effect
    // block runs.
    val useGoogleLocationService = remember { mutableStateOf(PrefsStore.sharedInstance.useGoogleLocationService) }

    GoogleServicesExperimentEffect {
        isAvailable.value = GmsAvailability.isAvailable(context)
        version.value = try {
            // getPackageInfo throws when the package is absent, which leaves version empty. A
            // present package with a null versionName shows "未知" instead.
            context.packageManager.getPackageInfo("com.google.android.gms", 0).versionName ?: "未知"
        } catch (e: Exception) {
            ""
        }
        // Re-read from the store instead of kept, so a change made elsewhere shows up each time
        // the block runs.
        useGoogleLocationService.value = PrefsStore.sharedInstance.useGoogleLocationService
        // Only touch the location provider when GMS is present and the preference is on
        if (isAvailable.value && useGoogleLocationService.value) {
            LocationManager2.getInstance(context).refreshLocationProvider()
        }
    }

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0xFF0F1419))
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            spacerHeight(50f, Modifier)
            Text(
                text = "Google 服务",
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
                // The status card reads plain values, so it recomposes when the effect block
                // writes new availability or version states.
                StatusCardContent(isAvailable.value, version.value)
            }
            Spacer(modifier = Modifier.height(16.dp))
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
            ) {
                SettingsCardContent {
                    // The settings content gets the MutableStates themselves, not their values, so
                    // it can both read and write the toggle and the availability.
                    GoogleServicesExperimentContent(context, useGoogleLocationService, isAvailable)
                }
            }
            // With a null callback the map card is left out along with its spacer, so no empty gap
            // remains.
            if (onNavigateToMap != null) {
                Spacer(modifier = Modifier.height(16.dp))
                ExperimentCard("返回地图", "查看定位效果", onNavigateToMap)
            }
            Spacer(modifier = Modifier.height(120.dp))
        }
        BottomCloseButton(
            text = stringResource(R.string.btn_back),
            onClick = onNavigateBack,
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .padding(bottom = 50.dp)
        )
    }
}
