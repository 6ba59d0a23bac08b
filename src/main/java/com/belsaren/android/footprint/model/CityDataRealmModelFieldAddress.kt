/*
 * Reads and writes CityDataRealmModel.address as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldAddress : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "address", "getAddress()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).address
    }

    /**
     * A null or non-String value throws ClassCastException here.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).address = value as String
    }
}
