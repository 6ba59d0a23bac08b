/*
 * Replaces a RealmAny dictionary property on a managed object when invoked: it opens the
 * dictionary at the stored property key, empties it, and puts every entry of value into it.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapT
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class GeoCacheRealmModelSetMapValue(val obj: RealmObjectReference<*>, val key: Long, val value: Any?, val updatePolicy: UpdatePolicy, val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : Function1<RealmAny, Unit> {

    override fun invoke(realmValue: RealmAny) {
        val mapPointer: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Clearing first makes putAll a full replacement, so keys absent from value do not
        // survive.
        RealmInterop.realm_dictionary_clear(mapPointer)
        // value must be a RealmAny holding a dictionary or the cast and asDictionary throw;
        // updatePolicy and cache are passed through for object values.
        realmAnyMapOperator(obj.mediator, obj.owner, mapPointer, false, false)
                .putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }

}
