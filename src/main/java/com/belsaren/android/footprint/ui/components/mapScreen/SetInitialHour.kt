/*
 * Writes the given current hour into the selection state, replacing any earlier selection or null.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState

/**
 * 设置初始小时值
 * 将选中的小时设置为当前小时
 * @param currentHour 当前小时
 */
internal suspend fun setInitialHour(currentHour: Int, selectedHour: MutableState<Int?>) {
    selectedHour.value = currentHour
}
