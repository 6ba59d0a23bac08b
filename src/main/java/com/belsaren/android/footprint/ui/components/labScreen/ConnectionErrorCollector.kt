/*
 * Turns each emitted string into the shown connection error and clears the pending connection
 * address, so a failed attempt no longer looks in progress.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.flow.FlowCollector

/** On each emitted error string, sets [connectionError] and clears
 *  [connectingAddress]. */
internal class ConnectionErrorCollector(
    private val connectionError: MutableState<String?>,
    private val connectingAddress: MutableState<String?>
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        connectionError.value = value
        connectingAddress.value = null
    }
}
