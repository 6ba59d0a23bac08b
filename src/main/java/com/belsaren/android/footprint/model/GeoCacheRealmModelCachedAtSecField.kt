/*
 * Lets callers read or write cachedAtSec on a GeoCacheRealmModel through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelCachedAtSecField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "cachedAtSec", "getCachedAtSec()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).cachedAtSec
    }

    /**
     * Any Number is accepted and narrowed with toLong, so an Int 5 becomes 5L and a Double 3.9
     * becomes 3L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).cachedAtSec = ((value as Number).toLong())
    }

}
