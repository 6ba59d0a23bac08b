/*
 * Reads and writes month on a PhotoDataRealmModel given as receiver, packaged as a single mutable
 * property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldMonth :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "month", "getMonth()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).month

    /**
     * Any Number is converted with toInt, so a Double 4.6 is stored as 4.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).month = (value as Number).toInt()
    }
}
