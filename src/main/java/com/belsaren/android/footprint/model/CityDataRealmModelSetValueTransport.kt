/*
 * Wraps a managed object reference and a property key into a callable that writes a raw RealmValue
 * into that property through RealmObjectHelper.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue
import io.realm.kotlin.types.RealmObject

class CityDataRealmModelSetValueTransport(
    private val obj: RealmObjectReference<out RealmObject>,
    private val key: PropertyKey,
) : (RealmValue) -> Unit {
    override fun invoke(value: RealmValue) {
        setValueTransport(value)
    }

    private fun setValueTransport(realmValue: RealmValue) {
        // invoke only forwards here; the write targets the object and key captured at
        // construction.
        RealmObjectHelper.setValueTransportByKey(obj, key, realmValue)
    }
}
