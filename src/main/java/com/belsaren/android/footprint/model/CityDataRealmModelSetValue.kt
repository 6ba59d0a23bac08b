package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

/**
 * Writes an already converted value into a property of a managed object.
 */
class CityDataRealmModelSetValue(
    private val obj: RealmObjectReference<*>,
    private val key: Long
): (RealmValue) -> Unit {
    /**
     * The value is written as is, so any conversion into RealmValue must happen before invoking.
     */
    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
