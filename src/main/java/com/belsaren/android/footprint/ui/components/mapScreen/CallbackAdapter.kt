/*
 * Wraps an untyped target as a one-argument callback whose behaviour is fixed by kind at
 * construction.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.ui.platform.SoftwareKeyboardController

/** kind 为 0 时把停留点坐标交给回调，其他情况收起软键盘 */
class CallbackAdapter(
    private val target: Any?,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // A non-StayPoint argument throws ClassCastException, and a null target is skipped
                // only in the keyboard branch.
                val point = p1 as StayPoint
                @Suppress("UNCHECKED_CAST")
                (target as (Double, Double) -> Unit).invoke(point.centerLat, point.centerLng)
            }
            else -> {
                (target as SoftwareKeyboardController?)?.hide()
            }
        }
    }
}
