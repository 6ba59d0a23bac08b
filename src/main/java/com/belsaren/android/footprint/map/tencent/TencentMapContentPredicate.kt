/*
 * Adapts a Kotlin boolean function to java.util.function.Predicate by delegating test to it.
 */
package com.belsaren.android.footprint.map.tencent

import java.util.function.Predicate

internal class TencentMapContentPredicate(private val function: (Any?) -> Boolean) : Predicate<Any?> {
    override fun test(o: Any?): Boolean = function(o)
}
