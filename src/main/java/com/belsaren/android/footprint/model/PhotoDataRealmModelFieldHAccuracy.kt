/*
 * Reads and writes hAccuracy on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldHAccuracy :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "hAccuracy", "getHAccuracy()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).hAccuracy

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).hAccuracy = (value as Number).toDouble()
    }
}
