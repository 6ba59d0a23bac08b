/*
 * Key function that returns null for every item and ignores its argument.
 */
package com.belsaren.android.footprint

object NullKeyFunction : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
