/*
 * Exposes StepDataRealmModel.longitude as a mutable property reference whose accessors cast the
 * receiver to StepDataRealmModel.
 */
package com.belsaren.android.footprint.model

internal object LongitudeField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "longitude", "getLongitude()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).longitude
    /**
     * The value must be a Number, so a Long 10L is stored as 10.0.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).longitude = (value as Number).toDouble() }
}
