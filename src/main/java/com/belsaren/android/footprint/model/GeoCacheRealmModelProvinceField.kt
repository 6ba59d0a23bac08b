/*
 * Lets callers read or write the province of a GeoCacheRealmModel through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelProvinceField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "province", "getProvince()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).province
    }

    /**
     * The casts throw on a wrong receiver type or on a null or non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).province = (value as String)
    }

}
