/*
 * Lets callers read or write the address of any GeoCacheRealmModel through a mutable property
 * reference instead of touching the property directly.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelAddressField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "address", "getAddress()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).address
    }

    /**
     * Both casts throw if the receiver is not a GeoCacheRealmModel or the value is null or not a
     * String.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).address = (value as String)
    }

}
