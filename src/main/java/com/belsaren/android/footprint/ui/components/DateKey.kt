/*
 * Turns a key function on date pairs into an index-based key lookup.
 */
package com.belsaren.android.footprint.ui.components

private class DateKey(
    private val key: (Pair<Int, Int>) -> Any,
    private val items: List<Pair<Int, Int>>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
