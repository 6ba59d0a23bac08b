/*
 * Replaces a RealmAny list property on a managed StepDataRealmModel with the elements of the
 * captured value, which must be a RealmAny holding a list, and returns the insert's result.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.realmAnyListOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

public class StepDataRealmModelSetValue7(
    private val `obj`: RealmObjectReference<StepDataRealmModel>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Any> {
  override fun invoke(realmValue: RealmAny): Any {
    val objectList = RealmInterop.realm_set_list(`obj`.objectPointer, PropertyKey(key))
    // Emptying the list first turns the insert at index 0 into a full replacement instead of a
    // prepend.
    RealmInterop.realm_list_clear(objectList)
    return realmAnyListOperator(`obj`.mediator,`obj`.owner,objectList,false,false).insertAll(0, (value as RealmAny).asList(), updatePolicy, cache)
  }
}
