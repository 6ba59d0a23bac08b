/*
 * Key function that ignores its argument and always returns null.
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal object BleLabScreenNullKey : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
