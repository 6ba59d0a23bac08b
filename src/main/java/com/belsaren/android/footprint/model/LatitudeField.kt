/*
 * Reads and writes StepDataRealmModel.latitude through a property reference that casts an untyped
 * receiver and value.
 */
package com.belsaren.android.footprint.model

internal object LatitudeField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "latitude", "getLatitude()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).latitude
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).latitude = (value as Number).toDouble() }
}
