/*
 * Applies the suspending block to the value and emits its result here.
 */
package flow

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <T, R> FlowCollector<R>.transformContinuation(
    value: T, block: suspend T.() -> R
) {
    return emit(block(value))
}
