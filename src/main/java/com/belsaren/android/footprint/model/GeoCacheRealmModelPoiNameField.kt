/*
 * Lets callers read or write the poiName of a GeoCacheRealmModel through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelPoiNameField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "poiName", "getPoiName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).poiName
    }

    /**
     * The casts throw on a wrong receiver type or on a null or non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).poiName = (value as String)
    }

}
