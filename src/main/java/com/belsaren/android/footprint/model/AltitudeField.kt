/*
 * Exposes StepDataRealmModel.altitude as a mutable property reference whose get and set cast an
 * untyped receiver and value.
 */
package com.belsaren.android.footprint.model

internal object AltitudeField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "altitude", "getAltitude()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).altitude
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).altitude = (value as Number).toDouble() }
}
