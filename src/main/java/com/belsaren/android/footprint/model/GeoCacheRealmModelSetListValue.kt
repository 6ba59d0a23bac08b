/*
 * Replaces a RealmAny list property on a managed object when invoked: it opens the list at the
 * stored property key, empties it, and then inserts every element of value starting at index 0.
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

class GeoCacheRealmModelSetListValue(val obj: RealmObjectReference<*>, val key: Long, val value: Any?, val updatePolicy: UpdatePolicy, val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : Function1<RealmAny, Any?> {

    override fun invoke(realmValue: RealmAny): Any? {
        val listPointer: NativePointer<RealmListT> = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // Clearing first turns the insert into a full replacement; without it the new elements
        // would be added to the old ones.
        RealmInterop.realm_list_clear(listPointer)
        // value must be a RealmAny holding a list or the cast and asList throw; updatePolicy and
        // cache are passed through for any objects among the elements, and insertAll's result is
        // returned.
        return realmAnyListOperator(obj.mediator, obj.owner, listPointer, false, false)
                .insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }

}
