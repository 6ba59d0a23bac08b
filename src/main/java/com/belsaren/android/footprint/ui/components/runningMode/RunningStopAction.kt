/*
 * Forces a data update with true, then calls the stop callback.
 */
package com.belsaren.android.footprint.ui.components.runningMode

internal suspend fun stopRunningSession(
    updateData: suspend (Boolean) -> Unit,
    onStopClick: () -> Unit,
) {
    updateData(true)
    onStopClick()
}
