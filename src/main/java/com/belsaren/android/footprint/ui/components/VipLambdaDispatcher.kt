/*
 * A one-argument function whose behaviour is chosen by kind. With 0 it passes a VersionConfig to
 * VipPlansLoader.onConfigLoaded, with 1 it returns an Int unchanged, and with any other value it
 * formats a Pair.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.model.VersionConfig

class VipLambdaDispatcher(val kind: Int) : kotlin.jvm.functions.Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> VipPlansLoader.onConfigLoaded(p1 as VersionConfig)
            1 -> {
                val yearNumber = p1 as Int

                yearNumber
            }
            else -> {
                // For example, Pair(3, 15) becomes "3-15". An argument of the wrong type throws
                // ClassCastException.
                val monthDay = p1 as Pair<*, *>
                "${monthDay.first}-${monthDay.second}"
            }
        }
    }
}
