/*
 * Builds a lazy-list item holding the BLE sync setting card, whose subtitle follows bleEnabled.
 * Its switch writes each change to both the UI state and the stored preferences.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource

import app.prefs.PrefsStore

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleTrackClient

// Setting card with the switch that turns BLE sync on or off
internal fun BleToggleItemContent(
    bleEnabled: MutableState<Boolean>,
    prefs: PrefsStore,
    client: BleTrackClient,
    selectedRole: MutableState<String>,
): @Composable LazyItemScope.() -> Unit = {
    BleSettingCard(
        stringResource(R.string.ble_sync_toggle_title),
        if (bleEnabled.value) stringResource(R.string.ble_status_enabled) else stringResource(R.string.ble_status_disabled),
        Color(0xFF1A2A3A),
    ) {
        // The switch reads bleEnabled. The callback sets that state first and then the stored
        // flag, so the card and prefs hold the same value.
        Switch(
            checked = bleEnabled.value,
            onCheckedChange = { enabled ->
                bleEnabled.value = enabled
                prefs.bleEnabled = enabled
                if (enabled) {
                    // The role is saved only when sync is turned on, using whatever selectedRole
                    // holds at that moment.
                    prefs.bleRole = selectedRole.value
                } else {
                    // Turning sync off also drops the client's connection.
                    client.disconnect(true)
                }
            },
        )
    }
}
