/*
 * Gives a second reference to CityDataRealmModel.dataTime whose get and set behave exactly like
 * CityDataRealmModelFieldDataTime, including truncating conversion through toLong.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelPrimaryKeyDataTime : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "dataTime", "getDataTime()J", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).dataTime
    }

    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).dataTime = (value as Number).toLong()
    }
}
