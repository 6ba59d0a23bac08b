/*
 * Lets callers read or write lastAccessSec on a GeoCacheRealmModel through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelLastAccessSecField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "lastAccessSec", "getLastAccessSec()J", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).lastAccessSec
    }

    /**
     * Any Number is narrowed with toLong, so an Int 60 is stored as 60L and a Double 1.5 as 1L.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).lastAccessSec = ((value as Number).toLong())
    }

}
