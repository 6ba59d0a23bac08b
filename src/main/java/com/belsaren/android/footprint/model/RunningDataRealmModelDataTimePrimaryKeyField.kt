/*
 * Reads and writes the same dataTime property as RunningDataRealmModelDataTimeField, as a separate
 * reference object with an identical getter and setter.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelDataTimePrimaryKeyField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).dataTime

    /**
     * A value that is not a Number throws ClassCastException before anything is written.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).dataTime = (value as Number).toLong()
    }
}
