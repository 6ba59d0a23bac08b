/*
 * Content-type function that returns null for every argument it receives.
 */
package com.belsaren.android.footprint.ui.components

private object DateNullContentType : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
