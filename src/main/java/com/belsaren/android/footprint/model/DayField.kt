/*
 * Wraps StepDataRealmModel.day in a mutable property reference that reads and writes through an
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

internal object DayField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "day", "getDay()I", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).day
    /**
     * toInt truncates fractional numbers, so a Double 2.7 is stored as 2.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).day = (value as Number).toInt() }
}
