/*
 * Adds a lazy-list row that offers to open the auto-start settings and shows an action label
 * instead of a granted state. When guidance is needed, the click does not navigate. It stores the
 * navigation lambda in onGuideConfirmAction, sets the guide type to 2 and raises the shared guide
 * dialog flag.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.keepalive.AutoStartManager

fun LazyListScope.autoStartPermissionItem(
    context: Context,
    needsGuide: Boolean,
    currentGuideType: MutableState<Int>,
    onGuideConfirmAction: MutableState<() -> Unit>,
    showGuideDialog: MutableState<Boolean>
) {
    item {
        val title = stringResource(R.string.perm_autostart_title)
        val text = stringResource(R.string.perm_autostart_desc)
        val actionText = stringResource(R.string.action_go_set)

        // 需要引导时先弹出引导对话框，确认后再执行设置跳转
        val onAction = remember(context, needsGuide) {
            {
                // The shared states are written only inside the click lambda, never read during
                // composition, so the callback stays valid while keyed on context and needsGuide
                // alone.
                val action = {
                    openKeepAliveSettings(context)
                }

                if (needsGuide) {
                    currentGuideType.value = 2
                    onGuideConfirmAction.value = action
                    showGuideDialog.value = true
                } else {
                    action()
                }
            }
        }

        // isGranted is fixed at false, so this row never reports granted, and customStatusText
        // swaps the status label for the action text.
        PermissionStatusItem(
            title = title,
            description = text,
            isGranted = false,
            customStatusText = actionText,
            onAction = onAction
        )
    }
}

private fun openKeepAliveSettings(context: Context) {
    AutoStartManager(context).openAutoStartSettings()
}
