package com.belsaren.android.footprint.model

// Property reference Realm uses for the primary key of StepDataRealmModel.
internal object DataTimePrimaryKeyField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "dataTime", "getDataTime()J", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).dataTime
    /**
     * This reads and writes the same dataTime property as DataTimeField, and non-integer Numbers
     * are truncated.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).dataTime = (value as Number).toLong() }
}
