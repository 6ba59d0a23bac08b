/*
 * Clears the window's keep-screen-on flag when a Compose effect is disposed, and does nothing if
 * the activity or its window is null.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class ActivityWindowFlagDisposable(
    private val activity: Activity?
) : DisposableEffectResult {

    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
