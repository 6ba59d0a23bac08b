/*
 * Turns a Rect callback into writes on two shared Compose states, so readers recompose and show
 * the new bounds.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Rect

/**
 * 按 [kind] 分发矩形回调：0 交给外部处理，其余记录矩形并标记为可见
 */
class MapRectHandler(
    private val rectState: MutableState<Rect?>,
    private val visibleState: MutableState<Boolean>,
    private val kind: Int
) : Function1<Rect, Unit> {
    override fun invoke(p1: Rect) {
        // Both branches store the rect and set visible, so kind does not change the result.
        when (kind) {
            0 -> {
                rectState.value = p1
                visibleState.value = true
            }
            else -> {
                rectState.value = p1
                visibleState.value = true
            }
        }
    }
}
