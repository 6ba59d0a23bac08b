/*
 * Turns a callback-style registration into a Flow. Collecting calls register, and each value is
 * offered with trySend. A failing register closes the flow with its error, and cancellation calls
 * cancel, ignoring any exceptions.
 */
package com.mapbox.bindgen

import com.mapbox.common.Cancelable

import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

object SignalPublisher {
  fun <Output> create(
    register: ((Output) -> Unit) -> Cancelable,
  ): Flow<Output> =
    callbackFlow {
      val cancelable = try {
        register { listener ->
          trySend(listener)
        }
      } catch (e: Exception) {
        close(e)
        return@callbackFlow
      }
      awaitClose {
        try {
          cancelable.cancel()
        } catch (e: Exception) {
        }
      }
    }
}
