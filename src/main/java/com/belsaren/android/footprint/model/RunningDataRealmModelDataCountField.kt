/*
 * Acts as a mutable property reference to RunningDataRealmModel.dataCount, reading and writing
 * that Int on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelDataCountField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "dataCount", "getDataCount()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).dataCount

    /**
     * toInt truncates fractions, so a Double 7.9 is stored as 7.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).dataCount = (value as Number).toInt()
    }
}
