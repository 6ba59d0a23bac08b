/*
 * Overwrites one list property of a managed CityDataRealmModel with the elements of the RealmAny
 * stored in value, using the native list for the key and a RealmAny list operator.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

internal class CityDataRealmModelSpecialSetValue43(
    private val obj: RealmObjectReference<CityDataRealmModel>,
    private val key: Long,
    private val value: Any,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : (RealmAny) -> Any {

    override operator fun invoke(realmValue: RealmAny): Any {

        val nativePointer = RealmInterop.realm_set_list(obj.objectPointer, PropertyKey(key))
        // The clear makes the insert at index 0 a replacement rather than a prepend: an old [a, b]
        // with new [c] becomes [c].
        RealmInterop.realm_list_clear(nativePointer)
        val operator = realmAnyListOperator(obj.mediator, obj.owner, nativePointer, false, false)
        return operator.insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
    }
}
