/*
 * Reads and writes day on a PhotoDataRealmModel given as receiver, packaged as a single mutable
 * property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldDay :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "day", "getDay()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).day

    /**
     * Any Number is converted with toInt, so a Double 7.8 is stored as 7.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).day = (value as Number).toInt()
    }
}
