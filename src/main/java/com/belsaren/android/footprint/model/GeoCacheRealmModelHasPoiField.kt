/*
 * Lets callers read or write the hasPoi flag of a GeoCacheRealmModel through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelHasPoiField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "hasPoi", "getHasPoi()Z", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).hasPoi
    }

    /**
     * A null or non-Boolean value fails the cast, so the flag is never cleared by passing null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).hasPoi = (value as Boolean)
    }

}
