/*
 * Moves the floating window by each drag delta: it adds the delta to the service's layout position
 * and applies it through WindowManager. kind 0 casts to FloatingMonitorService and any other value
 * to FloatingRunningService.
 */
package com.belsaren.android.footprint.service

import android.app.Service
import androidx.compose.ui.geometry.Offset

class DragOffsetHandler(private val service: Service, private val kind: Int) : (Offset) -> Unit {
    override fun invoke(it: Offset) {
        when (kind) {
            0 -> {
                val s = service as FloatingMonitorService
                // toInt truncates toward zero, so a delta of 0.7 px moves nothing and -1.6 px
                // moves -1.
                s.layoutParams.x += it.x.toInt()
                s.layoutParams.y += it.y.toInt()
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            else -> {
                val s = service as FloatingRunningService
                s.layoutParams.x += it.x.toInt()
                s.layoutParams.y += it.y.toInt()
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
        }
    }
}
