/*
 * Acts as a mutable property reference to RunningDataRealmModel.endTime, reading and writing that
 * Long on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelEndTimeField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "endTime", "getEndTime()J", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).endTime

    /**
     * toLong truncates fractional input, so 99.9 is stored as 99.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).endTime = (value as Number).toLong()
    }
}
