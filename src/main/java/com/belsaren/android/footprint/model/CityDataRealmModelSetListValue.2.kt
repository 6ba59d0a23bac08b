/*
 * Supplies a callable that writes a list-valued RealmAny into a property of a managed Realm object
 * through native interop calls, using the object reference, property key, update policy and cache
 * captured when it is built.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.UnmanagedToManagedObjectCache
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.RealmObject

// Replaces the list stored in a RealmAny property with the elements of the new value.
class CityDataRealmModelSetListValue(
    private val obj: RealmObjectReference<out RealmObject>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: UnmanagedToManagedObjectCache,
) : (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        // The property is set to a list and its native handle is taken; clearing it next means
        // only the new elements remain.
        val nativePtr = RealmInterop.realm_set_list(obj.objectPointer, key)
        RealmInterop.realm_list_clear(nativePtr)
        // The native list is wrapped in an operator bound to the object's mediator and owner, so
        // elements can be inserted through the Kotlin layer.
        val realmList = realmAnyListOperator(
            obj.mediator,
            obj.owner,
            nativePtr,
            false,
            false,
        )
        // The realmValue argument is not read; elements come from value, which must be a RealmAny
        // holding a list or the cast throws.
        return realmList.insertAll(
            index = 0,
            elements = (value as RealmAny).asList(),
            updatePolicy = updatePolicy,
            cache = cache,
        )
    }
}
