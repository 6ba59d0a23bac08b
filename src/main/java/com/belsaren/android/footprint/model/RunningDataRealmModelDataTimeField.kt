/*
 * Acts as a mutable property reference to RunningDataRealmModel.dataTime, reading and writing that
 * Long on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelDataTimeField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).dataTime

    /**
     * toLong truncates fractional input, so 1500.7 is stored as 1500.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).dataTime = (value as Number).toLong()
    }
}
