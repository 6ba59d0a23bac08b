/*
 * Renders the switch row that turns the floating monitor on or off, and handles its clicks. The
 * Switch shows enableFloatingMonitor and sends each click to the companion handler. The handler
 * either opens the system overlay-permission screen or writes the new value to both the shared
 * MutableState and PrefsStore. As a result, the switch can only be turned on here while
 * hasOverlayPermission is true.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.runtime.remember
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
 * 悬浮监测开关行 Content Composable
 * 逻辑：标题、说明文字与启用开关。
 */
internal class FloatingSettingsEnableRow(
    private val context: Context,
    private val enableFloatingMonitor: MutableState<Boolean>,
    private val hasOverlayPermission: MutableState<Boolean>,
) {
    companion object {
        @JvmStatic
        internal fun onOverlayToggle(
            context: Context,
            hasOverlayPermission: MutableState<Boolean>,
            enableFloatingMonitor: MutableState<Boolean>,
            enabled: Boolean,
        ) {
            handleOverlayToggle(context, hasOverlayPermission, enableFloatingMonitor, enabled)
        }

        /**
         * 处理悬浮开关点击：开启且无权限 → 打开系统悬浮窗授权页；否则更新状态并保存
         */
        private fun handleOverlayToggle(
            context: Context,
            hasOverlayPermission: MutableState<Boolean>,
            enableFloatingMonitor: MutableState<Boolean>,
            enabled: Boolean
        ) {
            // Only "turn on without permission" takes this branch. For example, enabled=true with
            // no permission opens settings and leaves enableFloatingMonitor false, so the switch
            // stays off. Turning off never needs permission.
            if (enabled && !hasOverlayPermission.value) {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:${context.packageName}")
                )
                // The context may not be an Activity, and starting an activity from a non-Activity
                // context requires FLAG_ACTIVITY_NEW_TASK.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            } else {
                // Setting the MutableState recomposes the switch, and writing PrefsStore keeps the
                // choice for later sessions. Both happen together so the screen and the stored
                // setting agree.
                enableFloatingMonitor.value = enabled
                PrefsStore.sharedInstance.enableFloatingMonitor = enabled
            }
        }

    }

    /**
     * As a member extension on ColumnScope, this can only be called where the instance and a
     * ColumnScope receiver are both in scope.
     */
    @Composable
    operator fun ColumnScope.invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column all the width the switch does not need, so a long
            // description wraps instead of pushing the switch out of the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(R.string.floating_settings_enable_title),
                    color = Color.White,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = stringResource(R.string.floating_settings_enable_desc),
                    color = Color.White.copy(alpha = 0.6f),
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
            // Reading .value during composition subscribes this row to the state, so a change made
            // by the handler redraws the switch.
            val checked = enableFloatingMonitor.value
            val ctx = context
            // The callback is rebuilt only when the context changes. It reaches the flags through
            // their MutableState holders, so later values still reach it without a rebuild.
            val onCheckedChange = remember(ctx) {
                { enabled: Boolean ->
                    onOverlayToggle(context, hasOverlayPermission, enableFloatingMonitor, enabled)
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
