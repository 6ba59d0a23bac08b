/*
 * Acts as a mutable property reference to RunningDataRealmModel.startTime, reading and writing
 * that Long on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelStartTimeField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "startTime", "getStartTime()J", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).startTime

    /**
     * toLong truncates fractional input, so 42.8 is stored as 42.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).startTime = (value as Number).toLong()
    }
}
