/*
 * Reads and writes longitude on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldLongitude :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "longitude", "getLongitude()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).longitude

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).longitude = (value as Number).toDouble()
    }
}
