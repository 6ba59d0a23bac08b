/*
 * Reports to the callback whether the recorder is expanded, counting it as false whenever it is
 * not visible.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

private fun CoroutineScope.notifyRecorderExpanded(
    onRecorderExpandedChanged: (Boolean) -> Unit,
    visible: Boolean,
    recorderExpanded: MutableState<Boolean>,
) {
    onRecorderExpandedChanged(recorderExpanded.value && visible)
}
