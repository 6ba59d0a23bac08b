/*
 * Builds a callback that overwrites one list property of a managed object. realm_set_list yields
 * the native list for the key, the list is emptied, and the elements of the captured value are
 * inserted from index 0; the invoke argument itself is not read.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmListT
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

// Replaces the property with the given key by a fresh list holding the elements of the captured RealmAny list.
class RunningDataRealmModelSetListValue11(private val obj: RealmObjectReference<*>, private val key: Long, private val value: Any, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        val listPointer: NativePointer<RealmListT> = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first leaves only the new elements, in the source list's order.
        RealmInterop.realm_list_clear(listPointer)
        // The cast throws ClassCastException if value is not a RealmAny, and updatePolicy and
        // cache are handed on to insertAll.
        return realmAnyListOperator(obj.mediator, obj.owner, listPointer, false, false).insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
