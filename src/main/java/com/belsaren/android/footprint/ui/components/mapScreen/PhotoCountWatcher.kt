/*
 * With spacing 2, records the path-point count in highlightIndex and bumps visibleSteps. If the
 * count grew by exactly one since the last record and the state isn't expanded, it first launches
 * delayedReset in the given scope.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

fun photoCountWatcher(
    coroutineScope: CoroutineScope,
    state: MapScreenState,
){
    val midGround = state.getSpacing() == 2
    if(midGround) {
        val pathPoints = state.getPathPoints()

        val currentSize = pathPoints.orEmpty().size
        // Example: highlightIndex 9 and 10 points give a change of 1, which triggers the reset.
        val pointChange = currentSize - state.highlightIndex.value

        if (state.highlightIndex.value != -1
            && pointChange == 1
            && !state.getExpanded()
        ) {
            // 然后再启动延迟重置
            coroutineScope.launch {
                // 在协程内部执行延迟
                delayedReset(state)
            }
        }
        state.highlightIndex.value = currentSize
        state.visibleSteps.value = state.visibleSteps.value + 1
    }
}
