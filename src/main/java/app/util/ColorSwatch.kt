/*
 * Supplies iterators over an untyped source and uses an integer tag to pick the conversion; kinds
 * 2 and 5 wrap this provider itself rather than its source.
 */
package app.util

import iteration.SourceIterator
import sequence.DelegatingIterator
import sequence.IteratorBuilders
import sequence.IteratorProvider
import text.StringIterator

/** Iterator provider over [source]; [kind] tells how [source] is turned into an iterator. */
class ColorSwatch(@JvmField val source: Any?, @JvmField val kind: Int) : IteratorProvider {
    /**
     * Any two-argument function gets kind 3, which builds the iterator from that function.
     */
    constructor(function: Function2<*, *, *>) : this(function, 3)

    override operator fun iterator(): Iterator<Any?> = when (kind) {
        0 -> (source as Array<*>).iterator()
        1 -> (source as Iterable<*>).iterator()
        2 -> SourceIterator(this)
        3 -> IteratorBuilders.buildIterator(source as Function2<*, *, *>)
        // Kind 4 returns the stored iterator itself, so repeated calls share one position instead
        // of restarting.
        4 -> source as Iterator<Any?>
        5 -> DelegatingIterator(this)
        else -> StringIterator(source as String)
    }
}
