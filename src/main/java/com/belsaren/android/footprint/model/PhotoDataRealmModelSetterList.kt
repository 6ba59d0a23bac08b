/*
 * Replaces a list property of a managed PhotoDataRealmModel with the elements held in the value
 * given at construction. The native list is found by key, emptied, then refilled through a
 * RealmAny list operator, and the operator's insert result is returned.
 */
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

/**
 * Setter for list values: clears the stored list and inserts the elements of [value].
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
internal class PhotoDataRealmModelSetterList(
    private val obj: RealmObjectReference<PhotoDataRealmModel>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (@ParameterName("realmValue") RealmAny) -> Any {

    override operator fun invoke(realmValue: RealmAny): Any {
        val listPtr: NativePointer<RealmListT> = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first leaves only the new elements, so stale entries past the new length cannot
        // remain.
        RealmInterop.realm_list_clear(listPtr)
        val operator = realmAnyListOperator(obj.mediator, obj.owner, listPtr, false, false)
        // Inserting at index 0 into the emptied list keeps value's element order; value must be a
        // RealmAny holding a list.
        return operator.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
