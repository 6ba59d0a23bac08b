/*
 * Disposal handle for a Compose effect that clears the keep-screen-on window flag when the effect
 * leaves composition; with a null activity or window, disposal does nothing.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

import android.app.Activity
import android.view.WindowManager
import androidx.compose.runtime.DisposableEffectResult

internal class KeepScreenOnDisposable(
    private val activity: Activity?
) : DisposableEffectResult {
    override fun dispose() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}
