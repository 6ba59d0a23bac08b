/*
 * Hosts the activity's LocalBackupScreen composable and passes it a callback that closes the
 * activity through a companion helper.
 */
package com.belsaren.android.footprint

import androidx.compose.runtime.Composable

private class LocalBackupContent(private val activity: LocalBackupActivity) {
    @Composable
    fun Content() {
        activity.LocalBackupScreen {
            finishActivity(activity)
        }
    }

    companion object {
        fun finishActivity(activity: LocalBackupActivity) {
            activity.finish()
        }
    }
}
