/*
 * Replaces the contents of a RealmAny property with a list. It obtains a native list for the
 * property key, clears it, and then inserts every element of the value given at construction,
 * starting at index zero, returning the result of insertAll.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class CityDataRealmModelSetListValue(
    private val obj: RealmObjectReference<*>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
): (RealmAny) -> Any {
    override fun invoke(realmValue: RealmAny): Any {
        val listPointer = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first makes the property hold only the new elements instead of appending them
        // to the old ones.
        RealmInterop.realm_list_clear(listPointer)
        val operator = realmAnyListOperator(
            obj.mediator,
            obj.owner,
            listPointer,
            false,
            false
        )
        return operator.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
