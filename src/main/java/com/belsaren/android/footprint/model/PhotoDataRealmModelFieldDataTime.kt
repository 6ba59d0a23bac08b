/*
 * Reads and writes dataTime on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldDataTime :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).dataTime

    /**
     * Any Number is converted with toLong, so a Double 1.9 is stored as 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).dataTime = (value as Number).toLong()
    }
}
