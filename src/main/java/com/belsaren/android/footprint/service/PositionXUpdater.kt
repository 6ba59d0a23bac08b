/*
 * When a new width is reported and visibleState is true, right-aligns the floating window against
 * initialX with a 20 px gap; a hidden window is left where it is.
 */
package com.belsaren.android.footprint.service

import android.app.Service
import androidx.compose.runtime.MutableState

class PositionXUpdater(
    private val service: Service,
    private val initialX: Int,
    private val visibleState: MutableState<Boolean>,
    private val kind: Int
) : (Int) -> Unit {
    override fun invoke(width: Int) {
        if (visibleState.value) {
            when (kind) {
                0 -> (service as FloatingMonitorService).apply {
                    // For example, initialX 1000 and width 200 give x 780, so the right edge sits
                    // at 980.
                    layoutParams.x = initialX - width - 20
                    windowManager.updateViewLayout(composeView, layoutParams)
                }
                else -> (service as FloatingRunningService).apply {
                    layoutParams.x = initialX - width - 20
                    windowManager.updateViewLayout(composeView, layoutParams)
                }
            }
        }
    }
}
