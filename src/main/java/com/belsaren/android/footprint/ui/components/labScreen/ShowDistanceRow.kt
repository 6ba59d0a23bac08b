/*
 * Renders a labelled switch that controls whether the floating monitor shows distance. A click
 * goes from the Switch, through the remembered callback, to the companion. The companion sets the
 * shared MutableState, stores the choice in PrefsStore, and sends FloatingMonitorService a
 * REFRESH_CONFIG intent. The row only reflects the state, and changes made from it all go through
 * applyShowDistance.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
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
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.service.FloatingMonitorService
import app.prefs.PrefsStore
import theme.ThemeColors

/**
 * 悬浮监测显示距离开关行 Content Composable
 * 逻辑：切换后保存设置并通知 FloatingMonitorService 刷新配置。
 */
internal class ShowDistanceRow(
    private val context: Context,
    private val showDistance: MutableState<Boolean>,
) {
    companion object {
        @JvmStatic
        internal fun onCheckedChange(context: Context, showDistance: MutableState<Boolean>, enabled: Boolean) {
            applyShowDistance(context, showDistance, enabled)
        }

        /**
         * The steps run in a fixed order: update the state so the switch redraws, save the
         * preference, then request a refresh. startService hands the intent to the service's
         * onStartCommand, and starts the service first if it is not already running.
         */
        private fun applyShowDistance(context: Context, showDistance: MutableState<Boolean>, enabled: Boolean) {
            showDistance.value = enabled
            PrefsStore.sharedInstance.floatingMonitorShowDistance = enabled
            val intent = Intent(context, FloatingMonitorService::class.java)
            // Without this action the intent would look the same as the plain start intent sent by
            // FloatingMonitorServiceEffect.
            intent.action = "REFRESH_CONFIG"
            context.startService(intent)
        }

    }

    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = stringResource(R.string.floating_settings_show_distance),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Medium,
            )
            // Reading .value during composition ties the row to the state, so every toggle redraws
            // the switch.
            val checked = showDistance.value
            val ctx = context
            // The lambda is recreated only when the context changes. It goes through the
            // MutableState holder, so value changes still reach it.
            val onCheckedChange = remember(ctx) {
                { enabled: Boolean ->
                    ShowDistanceRow.onCheckedChange(context, showDistance, enabled)
                }
            }
            Switch(
                checked = checked,
                onCheckedChange = onCheckedChange,
                colors = SwitchDefaults.colors(
                    checkedThumbColor = Color.White,
                    checkedTrackColor = ThemeColors.accentColor,
                    uncheckedThumbColor = Color.LightGray,
                    uncheckedTrackColor = Color.DarkGray,
                ),
            )
        }
    }

}
