/*
 * Gives get and set access to StepDataRealmModel.dataTime through a mutable property reference
 * with untyped arguments.
 */
package com.belsaren.android.footprint.model

// Property reference Realm uses to read and write StepDataRealmModel.dataTime.
internal object DataTimeField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).dataTime
    /**
     * A receiver that is not a StepDataRealmModel, or a value that is not a Number, fails the
     * cast. An Int 5 is stored as 5L.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).dataTime = (value as Number).toLong() }
}
