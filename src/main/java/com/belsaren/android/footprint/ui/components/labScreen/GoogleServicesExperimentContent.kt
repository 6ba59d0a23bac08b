/*
 * Shows a settings row with a title, a description and a switch for using Google location
 * services, all driven by two MutableState flags owned by the caller. The switch appears on only
 * when both flags are true, and it is disabled while Play Services are unavailable. A toggle goes
 * through onLocationToggled, which stores the choice in the Compose state and in PrefsStore, then
 * asks LocationManager2 to refresh its provider.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.location.LocationManager2

@Composable
internal fun GoogleServicesExperimentContent(
    context: Context,
    useGoogleLocationService: MutableState<Boolean>,
    isGooglePlayServicesAvailable: MutableState<Boolean>
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f gives the text column all the width left over, so the switch keeps its natural
        // size at the right edge and long text wraps instead of pushing it away.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = "使用 Google Play Services 定位",
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "启用后将使用 Fused Location Provider，可提升定位稳定性和精度。",
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp,
                lineHeight = 16.sp
            )
        }
        // The switch only shows as on while Play Services are available
        Switch(
            checked = useGoogleLocationService.value && isGooglePlayServicesAvailable.value,
            onCheckedChange = { enabled ->
                onLocationToggled(context, isGooglePlayServicesAvailable, useGoogleLocationService, enabled)
            },
            enabled = isGooglePlayServicesAvailable.value,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = Color(0xFF2A5A2A),
                uncheckedThumbColor = Color.LightGray,
                uncheckedTrackColor = Color.DarkGray
            )
        )
    }
}

/**
 * Sets both the in-memory flag and the stored preference to the same value, so the UI and later
 * app starts agree.
 */
internal fun onLocationToggled(
    context: Context,
    isGooglePlayServicesAvailable: MutableState<Boolean>,
    useGoogleLocationService: MutableState<Boolean>,
    enabled: Boolean
) {
    // The switch is disabled while this flag is false, so from that switch this branch normally
    // runs with availability true. Other callers may still reach the else path.
    if (isGooglePlayServicesAvailable.value) {
        // Writing the state first makes the switch recompose with the new position.
        useGoogleLocationService.value = enabled
        PrefsStore.sharedInstance.useGoogleLocationService = enabled
        // Runs after the preference is written, so the new value is already stored when
        // refreshLocationProvider is called.
        LocationManager2.getInstance(context).refreshLocationProvider()
    } else {
        // When Play Services are unavailable, neither the state nor the preference is changed.
        openGoogleServicesSettings(context)
    }
}
