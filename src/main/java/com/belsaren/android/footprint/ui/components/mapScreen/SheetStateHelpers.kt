/*
 * Sets a Boolean Compose state, and any composable reading it recomposes.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState

/** 写入面板动画开关 */
internal fun setBooleanState(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}
