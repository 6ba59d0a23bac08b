/*
 * Acts as a mutable property reference to RunningDataRealmModel.maxSpeed, reading and writing that
 * Double on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelMaxSpeedField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "maxSpeed", "getMaxSpeed()D", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).maxSpeed

    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).maxSpeed = (value as Number).toDouble()
    }
}
