/*
 * Reads and writes altitude on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldAltitude :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "altitude", "getAltitude()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).altitude

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).altitude = (value as Number).toDouble()
    }
}
