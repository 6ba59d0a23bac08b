/*
 * Acts as a mutable property reference to RunningDataRealmModel.maxAltitude, reading and writing
 * that Double on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelMaxAltitudeField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "maxAltitude", "getMaxAltitude()D", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).maxAltitude

    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).maxAltitude = (value as Number).toDouble()
    }
}
