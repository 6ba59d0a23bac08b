/*
 * Lets callers read or write isUserDefined on a GeoCacheRealmModel through a mutable property
 * reference, whose getter keeps the name isUserDefined.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelUserDefinedField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "isUserDefined", "isUserDefined()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).isUserDefined
    }

    /**
     * A null or non-Boolean value fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).isUserDefined = (value as Boolean)
    }

}
