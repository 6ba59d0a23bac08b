package com.belsaren.android.footprint.model

internal object VAccuracyField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "vAccuracy", "getVAccuracy()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).vAccuracy
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).vAccuracy = (value as Number).toDouble() }
}
