/*
 * Reads and writes vAccuracy on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldVAccuracy :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "vAccuracy", "getVAccuracy()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).vAccuracy

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).vAccuracy = (value as Number).toDouble()
    }
}
