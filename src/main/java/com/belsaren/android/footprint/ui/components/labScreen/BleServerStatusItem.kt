package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.belsaren.android.footprint.ble.BleServerState

/**
 * Live server status card:
 * - shows the current value of [serverState]
 */
class BleServerStatusItem(private val serverState: State<BleServerState>) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // Reading serverState.value here makes this card recompose on every server state change.
    BleServerStatusCard(state = serverState.value)
  }
}
