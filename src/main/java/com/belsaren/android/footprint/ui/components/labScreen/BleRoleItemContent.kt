/*
 * Renders the role card and keeps the device's BLE role as the string "server" or "client" in two
 * places: the shared selectedRole state, which drives the subtitle and chip selection on each
 * recomposition, and PrefsStore.bleRole. Chip clicks go through the companion's public select
 * functions to private handlers that write both. Only the server path touches the client, calling
 * disconnect(manual = true).
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.prefs.PrefsStore
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ble.BleTrackClient

/**
 * Role card (server vs client):
 * - choose server or client for this device
 * - updates selectedRole + persists in PrefsStore
 * - when switching to server: disconnects the client
 */
class BleRoleItemContent(
  private val selectedRole: MutableState<String>,
  private val prefs: PrefsStore,
  private val client: BleTrackClient
) {
  @Composable
  operator fun invoke(scope: LazyItemScope) {
    // Any role other than "server", including an unexpected stored string, falls back to the
    // client description.
    BleSettingCard(title = stringResource(R.string.ble_role_title),
      subtitle = stringResource(if (selectedRole.value == "server") R.string.ble_role_desc_server else R.string.ble_role_desc_client),
      color = Color(0xFF1A2A3A)) {
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        // Clicks are not checked against the current selection, so tapping the already selected
        // server chip still writes both values and disconnects again.
        FilterChip(selected = selectedRole.value == "server", onClick = { selectServerRole(prefs, client, selectedRole) }, label = {
          Text(text = stringResource(R.string.ble_role_server))
        })
        // If selectedRole holds neither string, both chips render unselected until one is tapped.
        FilterChip(selected = selectedRole.value == "client", onClick = { selectClientRole(prefs, selectedRole) }, label = {
          Text(text = stringResource(R.string.ble_role_client))
        })
      }
    }
  }

  companion object {
    /**
     * Selecting "client" role.
     *
     * - Updates local state + persisted prefs.
     */
    private fun onSelectClientRole(prefs: PrefsStore, selectedRole: MutableState<String>) {
      selectedRole.value = "client"
      prefs.bleRole = "client"
    }

    /**
     * Selecting "server" role.
     *
     * - Updates local state + persisted prefs.
     * - Disconnects the client.
     */
    private fun onSelectServerRole(prefs: PrefsStore, client: BleTrackClient, selectedRole: MutableState<String>) {
      selectedRole.value = "server"
      prefs.bleRole = "server"
      // Runs after the role is stored, so the card already shows server while the disconnect is
      // issued.
      client.disconnect(manual = true)
    }

    /** Entry points used by the chips' onClick handlers. */
    fun selectClientRole(prefs: PrefsStore, selectedRole: MutableState<String>) =
      onSelectClientRole(prefs = prefs, selectedRole = selectedRole)

    fun selectServerRole(prefs: PrefsStore, client: BleTrackClient, selectedRole: MutableState<String>) =
      onSelectServerRole(prefs = prefs, client = client, selectedRole = selectedRole)
  }
}
