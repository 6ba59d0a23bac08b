/*
 * Builds a callback that overwrites one dictionary property of a managed object.
 * realm_set_dictionary yields the native map for the key, the map is emptied, and the entries of
 * the captured value are put in; the invoke argument is not read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

// Replaces the property with the given key by a fresh dictionary holding the entries of the captured RealmAny dictionary.
class RunningDataRealmModelSetMapValue12(private val obj: RealmObjectReference<*>, private val key: Long, private val value: Any, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val mapPointer: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Clearing first means keys absent from the new dictionary do not survive.
        RealmInterop.realm_dictionary_clear(mapPointer)
        // The cast throws ClassCastException if value is not a RealmAny, and updatePolicy and
        // cache are passed on to putAll.
        realmAnyMapOperator(obj.mediator, obj.owner, mapPointer, false, false).putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
