@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

// Writes an already converted transport value into the property with the given key.
class RunningDataRealmModelSetTransportValue13(private val obj: RealmObjectReference<*>, private val key: Long) : (RealmValue) -> Unit {
    /**
     * obj and key are fixed at construction, so every call writes the same property of the same
     * object.
     */
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
