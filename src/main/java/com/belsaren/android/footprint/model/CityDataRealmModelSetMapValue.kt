/*
 * Replaces the contents of a RealmAny property with a dictionary. It obtains a native dictionary
 * for the property key, clears it, and then puts every entry of the value given at construction,
 * which must be a RealmAny.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class CityDataRealmModelSetMapValue(
    private val obj: RealmObjectReference<*>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
): (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val mapPointer = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Without this clear, keys that are absent from the new dictionary would survive from the
        // old one.
        RealmInterop.realm_dictionary_clear(mapPointer)
        val operator = realmAnyMapOperator(
            obj.mediator,
            obj.owner,
            mapPointer,
            false,
            false
        )
        operator.putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
