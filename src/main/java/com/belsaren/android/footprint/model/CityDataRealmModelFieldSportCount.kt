/*
 * Reads and writes CityDataRealmModel.sportCount as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldSportCount : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "sportCount", "getSportCount()I", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).sportCount
    }

    /**
     * Any Number is accepted; a Long 12 is stored as Int 12.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).sportCount = (value as Number).toInt()
    }
}
