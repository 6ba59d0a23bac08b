/*
 * On disposal, releases the orientation lock by requesting SCREEN_ORIENTATION_UNSPECIFIED unless
 * the state is both expanded and hidden; in that case it requests the orientation captured before
 * the effect. A null activity makes dispose do nothing.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import android.app.Activity
import app.mapscreen.MapScreenState

/**
 * 方向恢复 Disposable
 */
internal class OrientationRestoreDisposable(
    private val state: MapScreenState,
    private val activity: Activity?,
    private val originalOrientation: Int
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // 只有在隐藏的扩展状态下才恢复方向，否则保持自动旋转
        if (!state.expanded.value || !state.hidden.value) {
            activity?.setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
        } else {
            // 在隐藏的扩展状态下恢复原始方向
            activity?.setRequestedOrientation(originalOrientation)
        }
    }
}
