/*
 * Runs one navigation step chosen by an integer fixed at construction, so a given instance always
 * goes to the same place each time it is invoked as a no-argument function. Most kinds start an
 * in-app activity with an explicit intent, a few delegate to MemberInfoCardActions, and one opens
 * a system settings page.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.belsaren.android.footprint.AboutActivity
import com.belsaren.android.footprint.PermissionCheckActivity
import com.belsaren.android.footprint.ui.components.LoginActivity
import com.belsaren.android.footprint.ui.components.VipSubscriptionActivity
import com.belsaren.android.footprint.ui.components.favorite.FavoritePlacesActivity

// Click handler shared by several settings entries; kind selects the destination.
class NavigationAction(
    private val context: Context,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Kinds 0 to 9 each pick a destination, and any other value, including negatives, opens
        // notification settings.
        when (kind) {
            0 -> MemberInfoCardActions.openLoginActivityFromError(context)
            1 -> MemberInfoCardActions.openVipSubscription(context)
            2 -> MemberInfoCardActions.openLoginActivity(context)
            // Like kinds 5 to 9 and the default, this starts the activity with no extra intent
            // flags.
            3 -> context.startActivity(Intent(context, VipSubscriptionActivity::class.java))
            4 -> {
                try {
                    // The package URI built from this app's own package name makes the system open
                    // the details page for this app rather than for any other.
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                        data = Uri.fromParts("package", context.packageName, null)
                        // FLAG_ACTIVITY_NEW_TASK lets the settings page start even when the
                        // context is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    context.startActivity(intent)
                } catch (error: Exception) {
                    // Only this kind catches launch failures; the exception is printed and the
                    // click then does nothing visible.
                    error.printStackTrace()
                }
            }
            5 -> context.startActivity(Intent(context, FavoritePlacesActivity::class.java))
            6 -> context.startActivity(Intent(context, PermissionCheckActivity::class.java))
            7 -> context.startActivity(Intent(context, LoginActivity::class.java))
            8 -> context.startActivity(Intent(context, LanguageSettingsActivity::class.java))
            9 -> context.startActivity(Intent(context, AboutActivity::class.java))
            else -> context.startActivity(Intent(context, NotificationSettingsActivity::class.java))
        }
    }
}
