/*
 * A function object returning null for every argument.
 */
package com.belsaren.android.footprint.ui.components.mapScreen.recorder

internal object RecorderPanelNullKey : kotlin.jvm.functions.Function1<Any?, Void?> {
    override fun invoke(p1: Any?): Void? {
        return null
    }
}
