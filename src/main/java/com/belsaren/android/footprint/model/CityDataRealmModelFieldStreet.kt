/*
 * Reads and writes CityDataRealmModel.street as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldStreet : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "street", "getStreet()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).street
    }

    /**
     * A null or non-String value throws ClassCastException here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).street = value as String
    }
}
