/*
 * Supplies a callable that writes a dictionary-valued RealmAny into a property of a managed Realm
 * object through native interop calls, using the object reference, property key, update policy and
 * cache captured when it is built.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.UnmanagedToManagedObjectCache
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.RealmObject

// Replaces the dictionary stored in a RealmAny property with the entries of the new value.
class CityDataRealmModelSetMapValue(
    private val obj: RealmObjectReference<out RealmObject>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: UnmanagedToManagedObjectCache,
) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        // The property is set to a dictionary and its native handle is taken; clearing it next
        // leaves only the new entries.
        val nativePtr = RealmInterop.realm_set_dictionary(obj.objectPointer, key)
        RealmInterop.realm_dictionary_clear(nativePtr)
        val realmMap = realmAnyMapOperator(
            obj.mediator,
            obj.owner,
            nativePtr,
            false,
            false,
        )
        // The realmValue argument is not read; entries come from value, which must be a RealmAny
        // holding a dictionary or the cast throws.
        realmMap.putAll(
            from = (value as RealmAny).asDictionary(),
            updatePolicy = updatePolicy,
            cache = cache,
        )
    }
}
