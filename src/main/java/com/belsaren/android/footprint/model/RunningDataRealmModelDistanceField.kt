/*
 * Acts as a mutable property reference to RunningDataRealmModel.distance, reading and writing that
 * Double on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelDistanceField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "distance", "getDistance()D", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).distance

    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).distance = (value as Number).toDouble()
    }
}
