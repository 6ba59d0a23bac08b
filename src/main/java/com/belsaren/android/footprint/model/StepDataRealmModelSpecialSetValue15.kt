/*
 * Replaces the whole list stored in property `key` of obj with the elements of the constructor's
 * `value`. invoke opens the list through RealmInterop and empties it. A RealmAny list operator
 * then inserts the elements, receiving updatePolicy and cache for any objects among them.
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

class StepDataRealmModelSpecialSetValue15(
    val obj: RealmObjectReference<StepDataRealmModel>,
    val key: Long,
    val value: Any?,
    val updatePolicy: UpdatePolicy,
    val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : (RealmAny) -> Any {
    override operator fun invoke(
        realmValue: RealmAny
    ): Any {
        // Clear the stored list, then insert the new elements.
        val pointer: NativePointer<RealmListT> = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first means no old element survives; inserting at index 0 of the now empty list
        // keeps the source order.
        RealmInterop.realm_list_clear(pointer)
        // The cast throws if value is null or not a RealmAny; the insert result is returned to the
        // caller.
        return realmAnyListOperator(obj.mediator, obj.owner, pointer, false, false)
            .insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
