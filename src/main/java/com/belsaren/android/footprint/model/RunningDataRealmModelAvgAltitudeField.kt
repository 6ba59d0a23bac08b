/*
 * Acts as a mutable property reference to RunningDataRealmModel.avgAltitude, so code given only
 * Any can read and write that Double.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelAvgAltitudeField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "avgAltitude", "getAvgAltitude()D", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).avgAltitude

    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).avgAltitude = (value as Number).toDouble()
    }
}
