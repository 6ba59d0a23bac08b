/*
 * Replaces a dictionary-valued property of a managed TrainImportHistoryRealmModel, addressed by
 * column key, with the entries of the RealmAny dictionary captured as value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapT
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class MapSetter(private val obj: RealmObjectReference<TrainImportHistoryRealmModel>, private val key: Long, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<Any, RealmObjectReference<out BaseRealmObject>>) : Function1<RealmAny, Unit> {
    /**
     * realmValue is ignored, and value must be a non-null RealmAny holding a dictionary.
     */
    override fun invoke(realmValue: RealmAny) {
        val nativePointer: NativePointer<io.realm.kotlin.internal.interop.RealmMapT> =
            RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
            // Clearing before putAll drops keys that are absent from value, so an old {a:1, b:2}
            // with value {b:3} ends as {b:3}.
            RealmInterop.realm_dictionary_clear(nativePointer)
        // Unlike the list setters, this one returns nothing, and the result of putAll is
        // discarded.
        realmAnyMapOperator(
            obj.mediator,
            obj.owner,
            nativePointer,
            false,
            false
        ).putAll(
            (value as RealmAny).asDictionary(),
            updatePolicy,
            @Suppress("UNCHECKED_CAST")
            (cache as MutableMap<BaseRealmObject, BaseRealmObject>)
        )
    }
}
