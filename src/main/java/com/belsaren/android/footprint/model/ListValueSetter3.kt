/*
 * Overwrites a list property of a managed object with the elements of a RealmAny. A list is
 * created at the property key and cleared. Then every element is inserted from index 0, so for a
 * source of three items the property holds exactly those three.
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

class ListValueSetter3(
    private val objectReference: RealmObjectReference<*>,
    private val key: PropertyKey,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        val interop = RealmInterop
        val newNativePointer: NativePointer<RealmListT> = interop.realm_set_list(objectReference.objectPointer, key)
        // The clear is needed so that no element from before survives the insert.
        interop.realm_list_clear(newNativePointer)
        return realmAnyListOperator(
            objectReference.mediator,
            objectReference.owner,
            newNativePointer,
            false,
            false,
        ).let {
            // The source list is the constructor's value cast to RealmAny; null or any other type
            // makes the cast throw. The insert's result becomes the return value.
            it.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
        }
    }
}
