/*
 * Consumes vertical drags inside a pointer input block and does nothing with them, so the drag is
 * taken without any effect.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// ========== 效果与扩展函数 ==========

/**
 * 拖拽手势处理扩展函数
 */
suspend fun PointerInputScope.RunningModeStartDragEffect() {
    detectVerticalDragGestures(
        onVerticalDrag = { _, _ -> /* 忽略拖拽 */ }
    )
}
