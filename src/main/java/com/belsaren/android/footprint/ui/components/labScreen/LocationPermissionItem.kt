/*
 * Adds a lazy-list row describing the location permission level held in a shared integer state.
 * Its click opens the app's system details page. That integer drives the description and the
 * granted and warning flags given to PermissionStatusItem.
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

fun LazyListScope.locationPermissionItem(
    context: Context,
    locationPermissionStatus: MutableState<Int>
) {
    item {
        val title = stringResource(R.string.perm_location_title)
        // Status 1 picks the foreground text and counts as a warning, and 2 picks the background
        // text and counts as granted. Any other value, such as 0, shows the none text with neither
        // flag set.
        val pendingText = when (locationPermissionStatus.value) {
            1 -> stringResource(R.string.perm_location_fg)
            2 -> stringResource(R.string.perm_location_bg)
            else -> stringResource(R.string.perm_location_none)
        }
        val isGranted = locationPermissionStatus.value == 2
        val needsOpt = locationPermissionStatus.value == 1

        // 打开应用详情设置页
        val onAction = remember(context) {
            {
                try {
                    // The package URI targets this app's details page. FLAG_ACTIVITY_NEW_TASK lets
                    // startActivity run from a non-Activity context. Any exception, such as no
                    // activity handling the intent, is printed instead of thrown.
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
            description = pendingText,
            isGranted = isGranted,
            isWarning = needsOpt,
            onAction = onAction
        )
    }
}
