/*
 * Acts as a mutable property reference to RunningDataRealmModel.day, reading and writing that Int
 * on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelDayField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "day", "getDay()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).day

    /**
     * toInt truncates fractions, so 12.6 becomes 12.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).day = (value as Number).toInt()
    }
}
