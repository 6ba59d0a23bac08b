/*
 * Snaps a floating overlay window to a screen edge once that edge is within 150 pixels, then
 * rewrites the owning service's layout params and applies them through its WindowManager. kind
 * picks the service class to cast to, and both handlers follow the same steps. touchX and touchY
 * act as the right and bottom bounds that the window is measured against and clamped inside.
 * Docking to the top or bottom sets dockState to HORIZONTAL. Docking to the left or right sets
 * VERTICAL, and verticalState records whether the right edge was chosen.
 */
package com.belsaren.android.footprint.service

import android.app.Service
import android.content.Context
import androidx.compose.runtime.MutableState

class DockSnapAction(
    private val service: Service,
    private val touchX: Int,
    private val touchY: Int,
    private val dockState: MutableState<Any?>,
    private val verticalState: MutableState<Boolean>,
    private val kind: Int
) : () -> Unit {
    
    override fun invoke() {
        when (kind) {
            // kind must match the real service class: 0 needs a FloatingMonitorService and any
            // other value a FloatingRunningService, otherwise the cast throws ClassCastException.
            0 -> handleFloatingMonitorService(service as FloatingMonitorService)
            else -> handleFloatingRunningService(service as FloatingRunningService)
        }
    }
    
    // 距离屏幕某一边小于 150 像素时吸附到该边
    private fun handleFloatingMonitorService(s: FloatingMonitorService) {
        val left = s.layoutParams.x
        val top = s.layoutParams.y
        // A missing composeView counts as zero size, so right and bottom then equal the window's
        // top-left corner.
        val right = left + (s.composeView?.width ?: 0)
        val bottom = top + (s.composeView?.height ?: 0)
        
        val dLeft = Math.abs(left)
        // Right and bottom distances use the window's far edges; for example touchX 1080, x 900
        // and width 120 give right 1020 and dRight 60, which is within range.
        val dRight = Math.abs(touchX - right)
        val dTop = Math.abs(top)
        val dBottom = Math.abs(touchY - bottom)
        
        // Branches are tried in the order top, bottom, left, right, so a window near a corner
        // docks horizontally. If no edge is within 150 px, nothing changes and no layout update is
        // made.
        when {
            dTop < 150 -> {
                dockState.value = FloatingMonitorService.DockMode.HORIZONTAL
                val statusBarHeight = getStatusBarHeight(s)
                // Top docking places the window just below the status bar rather than at y 0.
                s.layoutParams.y = statusBarHeight
                if (s.layoutParams.x < 0) s.layoutParams.x = 0
                // Keeps the window's span inside 0..touchX by shifting it left until its right
                // edge lands on touchX.
                if (s.layoutParams.x + (s.composeView?.width ?: 0) > touchX) {
                    s.layoutParams.x = touchX - (s.composeView?.width ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dBottom < 150 -> {
                dockState.value = FloatingMonitorService.DockMode.HORIZONTAL
                // Bottom docking puts the top edge 150 px above touchY whatever the window height;
                // for example touchY 2000 gives y 1850.
                s.layoutParams.y = touchY - 150
                if (s.layoutParams.x < 0) s.layoutParams.x = 0
                if (s.layoutParams.x + (s.composeView?.width ?: 0) > touchX) {
                    s.layoutParams.x = touchX - (s.composeView?.width ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dLeft < 150 -> {
                dockState.value = FloatingMonitorService.DockMode.VERTICAL
                // false marks the left edge; the right branch below sets true.
                verticalState.value = false
                s.layoutParams.x = 0
                val statusBarHeight = getStatusBarHeight(s)
                // Vertical docking clamps y between the status bar height and touchY minus the
                // window height.
                if (s.layoutParams.y < statusBarHeight) s.layoutParams.y = statusBarHeight
                if (s.layoutParams.y + (s.composeView?.height ?: 0) > touchY) {
                    s.layoutParams.y = touchY - (s.composeView?.height ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dRight < 150 -> {
                dockState.value = FloatingMonitorService.DockMode.VERTICAL
                verticalState.value = true
                // Right docking puts x 100 px left of touchX whatever the window width; for
                // example touchX 1080 gives x 980.
                s.layoutParams.x = touchX - 100
                val statusBarHeight = getStatusBarHeight(s)
                if (s.layoutParams.y < statusBarHeight) s.layoutParams.y = statusBarHeight
                if (s.layoutParams.y + (s.composeView?.height ?: 0) > touchY) {
                    s.layoutParams.y = touchY - (s.composeView?.height ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
        }
    }
    
    // 距离屏幕某一边小于 150 像素时吸附到该边
    private fun handleFloatingRunningService(s: FloatingRunningService) {
        // Uses the same snapping rules as the handler above, but writes FloatingRunningService's
        // own DockMode values into dockState.
        val left = s.layoutParams.x
        val top = s.layoutParams.y
        val right = left + (s.composeView?.width ?: 0)
        val bottom = top + (s.composeView?.height ?: 0)
        
        val dLeft = Math.abs(left)
        val dRight = Math.abs(touchX - right)
        val dTop = Math.abs(top)
        val dBottom = Math.abs(touchY - bottom)
        
        when {
            dTop < 150 -> {
                dockState.value = FloatingRunningService.DockMode.HORIZONTAL
                val statusBarHeight = getStatusBarHeight(s)
                s.layoutParams.y = statusBarHeight
                if (s.layoutParams.x < 0) s.layoutParams.x = 0
                if (s.layoutParams.x + (s.composeView?.width ?: 0) > touchX) {
                    s.layoutParams.x = touchX - (s.composeView?.width ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dBottom < 150 -> {
                dockState.value = FloatingRunningService.DockMode.HORIZONTAL
                s.layoutParams.y = touchY - 150
                if (s.layoutParams.x < 0) s.layoutParams.x = 0
                if (s.layoutParams.x + (s.composeView?.width ?: 0) > touchX) {
                    s.layoutParams.x = touchX - (s.composeView?.width ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dLeft < 150 -> {
                dockState.value = FloatingRunningService.DockMode.VERTICAL
                verticalState.value = false
                s.layoutParams.x = 0
                val statusBarHeight = getStatusBarHeight(s)
                if (s.layoutParams.y < statusBarHeight) s.layoutParams.y = statusBarHeight
                if (s.layoutParams.y + (s.composeView?.height ?: 0) > touchY) {
                    s.layoutParams.y = touchY - (s.composeView?.height ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
            dRight < 150 -> {
                dockState.value = FloatingRunningService.DockMode.VERTICAL
                verticalState.value = true
                s.layoutParams.x = touchX - 100
                val statusBarHeight = getStatusBarHeight(s)
                if (s.layoutParams.y < statusBarHeight) s.layoutParams.y = statusBarHeight
                if (s.layoutParams.y + (s.composeView?.height ?: 0) > touchY) {
                    s.layoutParams.y = touchY - (s.composeView?.height ?: 0)
                }
                s.windowManager.updateViewLayout(s.composeView, s.layoutParams)
            }
        }
    }
    
    private fun getStatusBarHeight(context: Context): Int {
        // Looks up the platform's status_bar_height dimension by resource name; if the identifier
        // is not found (0), the height is taken as 0 px.
        return context.resources.getIdentifier("status_bar_height", "dimen", "android").let { id ->
            if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }
    }
}
