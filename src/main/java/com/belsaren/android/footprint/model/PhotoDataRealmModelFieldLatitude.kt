/*
 * Reads and writes latitude on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldLatitude :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "latitude", "getLatitude()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).latitude

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).latitude = (value as Number).toDouble()
    }
}
