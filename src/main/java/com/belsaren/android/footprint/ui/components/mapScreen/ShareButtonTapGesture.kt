/*
 * Handles pointer input for the share button. It tracks whether the button is held down and
 * forwards a tap to the click callback.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 按下时标记 isPressed，松开后清除；点击时调用 onClick
 */
class ShareButtonTapGesture(
    private val isPressed: MutableState<Boolean>,
    private val onClick: () -> Unit
) : suspend (PointerInputScope) -> Unit {
    override suspend operator fun invoke(scope: PointerInputScope) {
        // detectTapGestures keeps handling gestures until the pointer input scope is cancelled.
        scope.detectTapGestures(
            onPress = {
                isPressed.value = true
                tryAwaitRelease()
                isPressed.value = false
            },
            onTap = { handleTap(onClick, it) }
        )
    }

    companion object {
        /**
         * The tap offset is ignored.
         */
        fun handleTap(onClick: () -> Unit, offset: Offset) {
            onClick()
        }
    }
}
