/*
 * Wraps the collector held in upstream and rewrites each emitted value using a counter that may be
 * shared, with the constructor choosing the behaviour.
 */
package flow

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

// mode 0 drops the first value, mode 1 emits each value together with its index
class FlowOperator private constructor(
    private val mode: Int,
    private val counter: Ref.IntRef,
    private val upstream: FlowCollector<Any?>
) : FlowCollector<Any?> {

    /**
     * Only the argument order picks the mode: passing the counter first gives mode 0, and passing
     * upstream first gives mode 1.
     */
    constructor(counter: Ref.IntRef, upstream: FlowCollector<Any?>) : this(0, counter, upstream)

    constructor(upstream: FlowCollector<Any?>, counter: Ref.IntRef) : this(1, counter, upstream)

    override suspend fun emit(value: Any?) {
        if (mode == 0) {
            // Values are dropped until the counter reaches 1, so a counter that starts at 1 or
            // above drops nothing.
            if (counter.element >= 1) {
                upstream.emit(value)
            } else {
                counter.element++
            }
            return
        }

        // This is a post-increment, so a counter at 0 yields index 0 and is left at 1. Past
        // Int.MAX_VALUE it wraps to a negative number, which the check below rejects.
        val index = counter.element++
        if (index < 0) {
            throw ArithmeticException("Index overflow has happened")
        }
        upstream.emit(IndexedValue(index, value))
    }
}
