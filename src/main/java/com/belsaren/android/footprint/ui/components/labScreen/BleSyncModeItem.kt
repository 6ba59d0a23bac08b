package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.belsaren.android.footprint.ble.BleTrackClient

/**
 * Sync mode card for the BLE [client].
 */
class BleSyncModeItem(private val client: BleTrackClient) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // All sync mode UI and its logic live in BleSyncModeCard. This item only binds the client.
    BleSyncModeCard(bleManager = client)
  }
}
