/*
 * Builds a function that turns the property at key into a list holding the elements of the
 * RealmAny captured at construction. The updatePolicy and cache are passed on to the insert. Every
 * call clears the list first, so earlier contents do not survive.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.ObjectCache
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmListT
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

// Replaces the list at [key] with the elements of the RealmAny [value].
internal class RealmAnyListSetter(private val obj: RealmObjectReference<BaseRealmObject>, private val key: PropertyKey, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: ObjectCache) : (RealmAny) -> Any? {
    override fun invoke(realmValue: RealmAny): Any? {
        val list: NativePointer<RealmListT> = RealmInterop.realm_set_list(this.obj.objectPointer, this.key)
        // Clearing first makes this call a replace. Without the clear, the old elements would
        // remain after the newly inserted ones.
        RealmInterop.realm_list_clear(list)
        // value must be a RealmAny or the cast throws. The elements are inserted from index 0, and
        // the result of insertAll is returned.
        return realmAnyListOperator(this.obj.mediator, this.obj.owner, list, false, false).insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
