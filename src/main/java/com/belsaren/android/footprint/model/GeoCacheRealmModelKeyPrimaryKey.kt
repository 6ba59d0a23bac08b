/*
 * Reads and writes the same key property as GeoCacheRealmModelKeyField, with identical getter and
 * setter; only the object name differs.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelKeyPrimaryKey : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "key", "getKey()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).key
    }

    /**
     * The casts throw on a wrong receiver type or on a null or non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).key = (value as String)
    }

}
