/*
 * Lets callers read or write streetNumber of a GeoCacheRealmModel through a mutable property
 * reference; the number is stored as a String.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelStreetNumberField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "streetNumber", "getStreetNumber()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).streetNumber
    }

    /**
     * The casts throw on a wrong receiver type or on a null or non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).streetNumber = (value as String)
    }

}
