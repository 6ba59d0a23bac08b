/*
 * Exposes StepDataRealmModel.hAccuracy as a mutable property reference whose accessors cast the
 * receiver to StepDataRealmModel.
 */
package com.belsaren.android.footprint.model

internal object HAccuracyField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "hAccuracy", "getHAccuracy()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).hAccuracy
    /**
     * The value must be a Number, and a Float 1.5f is stored as 1.5.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).hAccuracy = (value as Number).toDouble() }
}
