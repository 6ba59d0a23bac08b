/*
 * Turns tracking off when count holds any nonzero status; zero leaves tracking unchanged.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import app.mapscreen.MapScreenState

/*
* 状态不为 0 时重置追踪状态
* */
internal fun resetTrackingIfCounted(state: MapScreenState) {
    if (state.count.value != 0) {
        state.tracking.value = false
    }
}
