/*
 * Sets FLAG_KEEP_SCREEN_ON on the activity window according to screenState, with one effect for
 * state 0 and another for any other value; both clear the flag when they leave composition.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import android.app.Activity
import android.content.Context
import android.view.WindowManager
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import app.prefs.PrefsStore

@Composable
fun screenAwakeEffect(
    context: Context,
    keepScreenOn: Boolean,
    screenState: Int
) {

    // A change between 0 and another value disposes one effect, which clears the flag, and starts
    // the other.
    when(screenState) {
        0 -> {
            // Keyed on Unit, so the check runs once on entry, needs both the argument and the
            // stored preference, and ignores later keepScreenOn changes.
            DisposableEffect(Unit) {
                // If context is not an Activity, the safe calls make every flag change a no-op.
                val activity = context as? Activity
                if (keepScreenOn && PrefsStore.sharedInstance.runningKeepScreenOn) {
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                onDispose {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
        else -> {
            // Keyed on keepScreenOn: each change clears the flag in onDispose, then sets or clears
            // it again, so the window follows the argument alone.
            DisposableEffect(keepScreenOn) {
                val activity = context as? Activity
                if (keepScreenOn) {
                    activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                onDispose {
                    activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
            }
        }
    }
}
