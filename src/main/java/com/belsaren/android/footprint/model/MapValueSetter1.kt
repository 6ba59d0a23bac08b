/*
 * Replaces a dictionary property of a managed object with the entries of a RealmAny. Invoking it
 * creates a dictionary at the property key, clears it, and then puts every source entry, so keys
 * absent from the source do not remain.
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

class MapValueSetter1(
    private val objectReference: RealmObjectReference<*>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val interop = RealmInterop
        val newNativePointer: NativePointer<RealmMapT> = interop.realm_set_dictionary(
            objectReference.objectPointer,
            key
        )
        // Without this clear, keys missing from the source would keep their old values after
        // putAll.
        interop.realm_dictionary_clear(newNativePointer)
        realmAnyMapOperator(
            objectReference.mediator,
            objectReference.owner,
            newNativePointer,
            false,
            false,
        ).let {
            // Entries come from the constructor's value; a null or non-RealmAny value fails the
            // cast. The cache and updatePolicy are passed on to putAll.
            it.putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
        }
    }
}
