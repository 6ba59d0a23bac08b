/*
 * Overwrites the list property at column key of a managed TrainImportHistoryRealmModel with the
 * entries of the RealmAny list captured as value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmListT
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class ListSetterB(private val obj: RealmObjectReference<TrainImportHistoryRealmModel>, private val key: Long, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<Any, RealmObjectReference<out BaseRealmObject>>) : Function1<RealmAny, Any> {
    /**
     * The parameter realmValue goes unused, and value, fixed at construction, supplies the
     * elements and must be a RealmAny holding a list.
     */
    override fun invoke(realmValue: RealmAny): Any {
        val nativePointer: NativePointer<io.realm.kotlin.internal.interop.RealmListT> =
            RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
            // The list is emptied before insertion, so nothing it held before survives the call.
            RealmInterop.realm_list_clear(nativePointer)
        val realmList = realmAnyListOperator(
            obj.mediator,
            obj.owner,
            nativePointer,
            false,
            false
        )

        // insertAll at position 0 writes value's elements in order and passes updatePolicy and the
        // cache through, and its result becomes the return value.
        return realmList.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache as MutableMap<BaseRealmObject, BaseRealmObject>)
    }
}
