/*
 * Adds a lazy-list row reflecting whether notifications are enabled, read from a shared Boolean
 * state. Its click opens the app's system details page.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R

fun LazyListScope.notificationPermissionItem(
    context: Context,
    areNotificationsEnabled: MutableState<Boolean>
) {
    item {
        // The description and granted flag come from the same state read, so they cannot disagree
        // within one composition.
        val (title, text, isGranted) = Triple(
            stringResource(R.string.perm_notification_title),
            if (areNotificationsEnabled.value) stringResource(R.string.perm_notification_enabled) else stringResource(
                R.string.perm_notification_disabled
            ),
            areNotificationsEnabled.value
        )

        // 打开应用详情设置页
        val onAction = remember(context) {
            {
                try {
                    // The package URI addresses this app's details page. The new-task flag allows
                    // launching from any Context, and failures are printed rather than propagated
                    // to the click.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    intent.data = Uri.fromParts("package", context.packageName, null)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        PermissionStatusItem(
            title = title,
            description = text,
            isGranted = isGranted,
            onAction = onAction
        )
    }
}
