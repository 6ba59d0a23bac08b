package com.belsaren.android.footprint.model

internal object YearField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "year", "getYear()I", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).year
    /**
     * toInt() silently truncates a Long or Double; a null value throws.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).year = (value as Number).toInt() }
}
