/*
 * Reads and writes CityDataRealmModel.month as a mutable property reference by casting the untyped
 * receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldMonth : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "month", "getMonth()I", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).month
    }

    /**
     * Any Number is accepted; a Double 7.8 truncates to 7.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).month = (value as Number).toInt()
    }
}
