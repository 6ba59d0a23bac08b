/*
 * Turns a content-type function on date pairs into an index-based lookup.
 */
package com.belsaren.android.footprint.ui.components

private class DateContentType(
    private val contentType: (Pair<Int, Int>) -> Any?,
    private val items: List<Pair<Int, Int>>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
