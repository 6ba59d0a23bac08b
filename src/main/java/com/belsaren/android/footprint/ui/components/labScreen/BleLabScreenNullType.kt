/*
 * Content-type function that returns null for every item, whatever it receives.
 */
package com.belsaren.android.footprint.ui.components.labScreen

internal object BleLabScreenNullType : Function1<Any?, Nothing?> {
    override operator fun invoke(p1: Any?): Nothing? = null
}
