/*
 * Reads and writes CityDataRealmModel.dataTime as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldDataTime : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "dataTime", "getDataTime()J", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).dataTime
    }

    /**
     * Any Number is accepted; a Double 1.9 truncates to 1.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).dataTime = (value as Number).toLong()
    }
}
