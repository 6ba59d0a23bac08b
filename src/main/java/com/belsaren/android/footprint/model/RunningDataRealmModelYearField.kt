/*
 * Acts as a mutable property reference to RunningDataRealmModel.year, reading and writing that Int
 * on a receiver typed Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object RunningDataRealmModelYearField : MutablePropertyReference1Impl(RunningDataRealmModel::class.java, "year", "getYear()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as RunningDataRealmModel).year

    /**
     * toInt truncates fractions, so 2.5 becomes 2.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as RunningDataRealmModel).year = (value as Number).toInt()
    }
}
