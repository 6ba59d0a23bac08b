package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.net.wifi.WifiManager
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Wi-Fi state the lab screens read.
 */
object MLocationManager {
    /**
     * The SSID of the connected Wi-Fi without its surrounding quotes, or null when not connected
     * or when the system hides it ("<unknown ssid>", no location permission).
     */
    @Suppress("DEPRECATION")
    fun getCurrentSSID(context: Context): String? {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            ?: return null
        val ssid = wifiManager.connectionInfo?.ssid ?: return null
        val bare = ssid.removeSurrounding("\"")
        return if (bare.isEmpty() || ssid == WifiManager.UNKNOWN_SSID) null else bare
    }
}

/**
 * One lab settings row: title and subtitle on the left, the trailing control on the right.
 */
@Composable
fun MLabsSettingsRow(
    title: String,
    subtitle: String,
    trailing: @Composable () -> Unit,
    onClick: () -> Unit = {}
) {
    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFF2C2C2E))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(text = title, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                if (subtitle.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(text = subtitle, color = Color.White.copy(alpha = 0.6f), fontSize = 12.sp, lineHeight = 16.sp)
                }
            }
            Spacer(modifier = Modifier.width(12.dp))
            trailing()
        }
    }
}

/**
 * Wi-Fi auto GPS switch: the state and the stored preference change together.
 */
internal fun onAutoGpsToggled(context: Context, enableWifiAutoGpsControl: androidx.compose.runtime.MutableState<Boolean>, enabled: Boolean) {
    enableWifiAutoGpsControl.value = enabled
    app.prefs.PrefsStore.sharedInstance.enableWifiAutoGpsControl = enabled
}

// Plain readers of the BLE lab's switches; reading .value in composition subscribes the caller.
internal fun readSharedFlag(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
internal fun readPermissionsGranted(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value
internal fun readBluetoothEnabled(state: androidx.compose.runtime.MutableState<Boolean>): Boolean = state.value

/**
 * BLE sharing switch: the state and the stored flag change together; switching off also drops the
 * client's link. permissionsGranted is left as it is.
 */
internal fun onBleToggled(
    prefs: app.prefs.PrefsStore,
    client: com.belsaren.android.footprint.ble.BleTrackClient,
    permissionsGranted: androidx.compose.runtime.MutableState<Boolean>,
    bleEnabled: androidx.compose.runtime.MutableState<Boolean>,
    enabled: Boolean
) {
    bleEnabled.value = enabled
    prefs.bleEnabled = enabled
    if (!enabled) client.disconnect(true)
}
