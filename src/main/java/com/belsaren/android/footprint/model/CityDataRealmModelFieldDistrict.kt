/*
 * Reads and writes CityDataRealmModel.district as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldDistrict : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "district", "getDistrict()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).district
    }

    /**
     * A null or non-String value throws ClassCastException here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).district = value as String
    }
}
