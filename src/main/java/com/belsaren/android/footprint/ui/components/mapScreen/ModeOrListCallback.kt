/*
 * Handles either a map mode change or a list change, picked by kind: 0 stores the new mode and
 * launches a coroutine for it, while any other value forwards the list to a helper.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.mapscreen.MapScreenState

class ModeOrListCallback(
    val kind: Int,
    val coroutineScope: CoroutineScope,
    val viewModel: MapScreenState
) : (Any?) -> Any? {

    override fun invoke(param: Any?): Any? {
        if (kind == 0) {
            val newMode = param as MapLayerModel
            viewModel.timeRange.value = newMode
            coroutineScope.launch(block = MapModeLaunchBlock(viewModel, newMode, null))
            return Unit
        }
        val list = param as List<*>
        return MapScreen19Lambda50.onListChanged(viewModel, coroutineScope, list)
    }
}
