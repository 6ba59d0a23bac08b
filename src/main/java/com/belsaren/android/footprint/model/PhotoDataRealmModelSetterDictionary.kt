/*
 * Replaces a dictionary property of a managed PhotoDataRealmModel with the entries held in the
 * value given at construction. The property is located by its raw key, emptied, then filled
 * through a RealmAny map operator using the stored update policy and object cache.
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

/**
 * Setter for dictionary values: clears the stored dictionary and puts the entries of [value].
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")
internal class PhotoDataRealmModelSetterDictionary(
    private val obj: RealmObjectReference<PhotoDataRealmModel>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (@ParameterName("realmValue") RealmAny) -> Unit {

    override operator fun invoke(realmValue: RealmAny) {
        // Wraps the raw key in PropertyKey to get the native dictionary behind the property.
        val dictionaryPtr: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(obj.objectPointer, PropertyKey(key))
        // Clearing first means keys absent from value do not survive the write.
        RealmInterop.realm_dictionary_clear(dictionaryPtr)
        val operator =
            realmAnyMapOperator(
                obj.mediator,
                obj.owner,
                dictionaryPtr, false, false
            )
        // The entries come from the constructor's value, which must be a RealmAny holding a
        // dictionary or the cast and conversion throw.
        operator.putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
