/*
 * Wraps an untyped source as an Iterable and uses an integer tag to pick how the iterator is
 * obtained, covering object arrays, primitive arrays, iterator-producing lambdas and providers.
 */
package app.util

import markers.IterableSource
import sequence.IteratorProvider

/** Iterable over [source]; [kind] tells how [source] is turned into an iterator. */
class ColorSelectLambda(@JvmField val source: Any?, @JvmField val kind: Int) :
    Iterable<Any?>,
    IterableSource {
    /**
     * The tag is read on each call, and the source is cast to the type that tag expects; a source
     * of another type throws ClassCastException.
     */
    override operator fun iterator(): Iterator<Any?> = when (kind) {
        0 -> (source as Array<*>).iterator()
        1 -> (source as IntArray).iterator()
        2 -> (source as LongArray).iterator()
        3 -> (source as FloatArray).iterator()
        4 -> (source as DoubleArray).iterator()
        5 -> FontWeightChangeListener((source as () -> Iterator<Any?>)())
        else -> (source as IteratorProvider).iterator()
    }
}
