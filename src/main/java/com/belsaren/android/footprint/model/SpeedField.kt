package com.belsaren.android.footprint.model

internal object SpeedField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "speed", "getSpeed()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).speed
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).speed = (value as Number).toDouble() }
}
