package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.delay
import app.mapscreen.MapScreenState

/**
 * 嘗試進行下一步
 * 執行邏輯：
 * 1. 若是在「橫向模式」下，且畫點動畫不是 FREE_MODE，才會進行
 * 2. 延遲 100 毫秒後將頁碼加一
 *
 * @param isLandscape 是否為橫向模式
 * @param state 地圖畫面狀態
 */
suspend fun landscapeStep(isLandscape: Boolean, state: MapScreenState) {
    // Drawing must also be on, so this only advances when all three conditions hold; otherwise it
    // returns at once without waiting.
    if (isLandscape && state.drawing.value && state.animationType.value != TrackUtils.DrawPointAnimationType.FREE_MODE) {
        delay(100)
        state.pageIndex.value = state.pageIndex.value + 1
    }
}
