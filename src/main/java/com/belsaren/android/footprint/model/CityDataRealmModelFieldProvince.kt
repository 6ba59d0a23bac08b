/*
 * Reads and writes CityDataRealmModel.province as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldProvince : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "province", "getProvince()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).province
    }

    /**
     * A null or non-String value throws ClassCastException here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).province = value as String
    }
}
