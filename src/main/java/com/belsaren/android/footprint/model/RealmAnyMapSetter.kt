/*
 * Builds a function that turns the property at key into a dictionary holding the entries of the
 * RealmAny captured at construction. The updatePolicy and cache are passed on to putAll. Every
 * call clears the dictionary first, so it ends up with only the new entries.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.ObjectCache
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapT
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

// Replaces the dictionary at [key] with the entries of the RealmAny [value].
internal class RealmAnyMapSetter(private val obj: RealmObjectReference<BaseRealmObject>, private val key: PropertyKey, private val value: Any?, private val updatePolicy: UpdatePolicy, private val cache: ObjectCache) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        val dictionary: NativePointer<RealmMapT> = RealmInterop.realm_set_dictionary(this.obj.objectPointer, this.key)
        // Without this clear, keys that are absent from the new value would keep their old
        // entries.
        RealmInterop.realm_dictionary_clear(dictionary)
        // value must be a RealmAny or the cast throws.
        realmAnyMapOperator(this.obj.mediator, this.obj.owner, dictionary, false, false).putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
    }
}
