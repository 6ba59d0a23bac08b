/*
 * Provides a mutable property reference to StepDataRealmModel.dayOfThisyear, casting the receiver
 * on each access.
 */
package com.belsaren.android.footprint.model

internal object DayOfThisYearField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "dayOfThisyear", "getDayOfThisyear()I", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).dayOfThisyear
    /**
     * A Long or Double value is narrowed by toInt, so 12.9 becomes 12.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).dayOfThisyear = (value as Number).toInt() }
}
