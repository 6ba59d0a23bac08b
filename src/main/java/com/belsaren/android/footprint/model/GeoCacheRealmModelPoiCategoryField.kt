/*
 * Lets callers read or write the poiCategory of a GeoCacheRealmModel through a mutable property
 * reference, typed loosely as Any.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GeoCacheRealmModelPoiCategoryField : MutablePropertyReference1Impl(GeoCacheRealmModel::class.java, "poiCategory", "getPoiCategory()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as GeoCacheRealmModel).poiCategory
    }

    /**
     * The casts throw on a wrong receiver type or on a null or non-String value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as GeoCacheRealmModel).poiCategory = (value as String)
    }

}
