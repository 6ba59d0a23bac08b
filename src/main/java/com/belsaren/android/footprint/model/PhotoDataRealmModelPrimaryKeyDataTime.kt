/*
 * Reads and writes dataTime on a PhotoDataRealmModel given as receiver, under the primary-key
 * name, as a mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelPrimaryKeyDataTime :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).dataTime

    /**
     * Any Number is converted with toLong; a null or non-numeric value fails the cast and throws.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).dataTime = (value as Number).toLong()
    }
}
