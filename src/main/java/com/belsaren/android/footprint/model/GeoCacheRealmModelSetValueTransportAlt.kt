/*
 * Behaves the same as GeoCacheRealmModelSetValueTransport: each call wraps the Long key in a
 * PropertyKey and writes the given RealmValue into that property.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class GeoCacheRealmModelSetValueTransportAlt(val obj: RealmObjectReference<*>, val key: Long) : Function1<RealmValue, Unit> {

    override fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }

}
