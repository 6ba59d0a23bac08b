/*
 * Hides the alert after duration seconds plus 300 ms.
 */
package com.belsaren.android.footprint.ui.components

import kotlinx.coroutines.delay

suspend fun hideAlertAfterDuration(state: DropdownAlertData) {
    delay(state.duration * 1000L + 300)
    state.visible.value = false
}
