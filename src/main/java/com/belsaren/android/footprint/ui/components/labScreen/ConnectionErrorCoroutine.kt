package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.MutableState

import com.belsaren.android.footprint.ble.BleTrackClient

/** Long-running coroutine that collects the client's connection errors
 *  into the UI state. */
internal class ConnectionErrorCoroutine(
    private val client: BleTrackClient,
    private val connectionError: MutableState<String?>,
    private val connectingAddress: MutableState<String?>
) {
    public suspend fun run() {
        // Every user message from the client is taken as error text. This suspends for as long as
        // collection runs; cancelling the calling scope ends it.
        client.userMessages.collect(ConnectionErrorCollector(connectionError, connectingAddress))
    }
}
