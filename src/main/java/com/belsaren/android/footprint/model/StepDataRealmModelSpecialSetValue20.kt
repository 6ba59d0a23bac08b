/*
 * Overwrites the dictionary in property `key` of obj with the entries of the constructor's
 * `value`. invoke obtains the dictionary through RealmInterop and clears it. A RealmAny map
 * operator then puts every entry, passing updatePolicy and cache on for any objects they contain.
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

class StepDataRealmModelSpecialSetValue20(
    val obj: RealmObjectReference<StepDataRealmModel>,
    val key: Long,
    val value: Any?,
    val updatePolicy: UpdatePolicy,
    val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : (RealmAny) -> Unit {
    override operator fun invoke(
        realmValue: RealmAny
    ) {
        // Clear the stored dictionary, then put the new entries.
        val pointer: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Clearing first means keys absent from the new dictionary are not kept from the old one.
        RealmInterop.realm_dictionary_clear(pointer)
        // The cast throws if value is null or not a RealmAny; putAll then stores each of its
        // entries.
        realmAnyMapOperator(obj.mediator, obj.owner, pointer, false, false)
            .putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
