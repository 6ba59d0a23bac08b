/*
 * Reads and writes StepDataRealmModel.distance through a property reference that takes an untyped
 * receiver and value.
 */
package com.belsaren.android.footprint.model

internal object DistanceField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "distance", "getDistance()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).distance
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).distance = (value as Number).toDouble() }
}
