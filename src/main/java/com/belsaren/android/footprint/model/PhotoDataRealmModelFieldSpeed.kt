/*
 * Reads and writes speed on a PhotoDataRealmModel given as receiver, packaged as a single mutable
 * property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldSpeed :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "speed", "getSpeed()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).speed

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).speed = (value as Number).toDouble()
    }
}
