/*
 * Reads and writes CityDataRealmModel.year as a mutable property reference by casting the untyped
 * receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldYear : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "year", "getYear()I", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).year
    }

    /**
     * Any Number is accepted; a Double 7.8 truncates to 7.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).year = (value as Number).toInt()
    }
}
