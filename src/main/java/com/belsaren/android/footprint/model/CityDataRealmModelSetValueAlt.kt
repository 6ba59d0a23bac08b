package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

/**
 * Writes an already converted value into a property of a managed object.
 */
class CityDataRealmModelSetValueAlt(
    private val obj: RealmObjectReference<*>,
    private val key: Long
): (RealmValue) -> Unit {
    /**
     * Same as CityDataRealmModelSetValue; realmValue goes unchanged to the property identified by
     * key.
     */
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
