/*
 * Draws one labeled row whose switch turns the status bar monitor's altitude display on or off. A
 * flip writes the caller's showAltitude state, saves it to PrefsStore, then calls
 * requestConfigRefresh with the other two states given at construction.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import com.belsaren.android.footprint.ui.components.labScreen.StatusBarMonitorUpdater.requestConfigRefresh
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import app.prefs.PrefsStore
import theme.ThemeColors

/**
 * The MutableState objects belong to the caller and are shared, so writes here reach every
 * composable reading the same instances; enableStatusBarMonitor and hasOverlayPermission are never
 * read here, only passed on.
 */
class StatusBarMonitorAltitudeSwitch(
    private val context: Context,
    private val showAltitude: MutableState<Boolean>,
    private val enableStatusBarMonitor: MutableState<Boolean>,
    private val hasOverlayPermission: MutableState<Boolean>
) {
    /**
     * Being a member extension on ColumnScope, this can only be called inside a Column's content
     * with this object also in scope as a receiver, for example through with(instance).
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = stringResource(R.string.statusbar_settings_show_altitude),
                color = Color.White,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
            
            // The switch is controlled: checked mirrors showAltitude, so it only moves because the
            // callback writes that state and triggers recomposition. The preference is saved
            // before requestConfigRefresh runs, so anything that call reads from PrefsStore
            // already holds the new value.
            Switch(
                checked = showAltitude.value,
                onCheckedChange = { enabled ->
                    showAltitude.value = enabled
                    PrefsStore.sharedInstance.statusBarMonitorShowAltitude = enabled
                    requestConfigRefresh(context, enableStatusBarMonitor, hasOverlayPermission)
                },
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = ThemeColors.accentColor,
                    uncheckedThumbColor = Color.LightGray,
                    uncheckedTrackColor = Color.DarkGray
                )
            )
        }
    }
}
