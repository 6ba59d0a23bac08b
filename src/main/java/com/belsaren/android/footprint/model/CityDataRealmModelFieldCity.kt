/*
 * Reads and writes CityDataRealmModel.city as a mutable property reference by casting the untyped
 * receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldCity : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "city", "getCity()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).city
    }

    /**
     * A null or non-String value throws ClassCastException here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).city = value as String
    }
}
