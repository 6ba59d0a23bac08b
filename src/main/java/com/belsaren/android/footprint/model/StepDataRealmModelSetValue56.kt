/*
 * Overwrites a RealmAny dictionary property on a managed StepDataRealmModel with the entries of
 * the captured value, which must be a RealmAny holding a dictionary; nested objects are handled
 * with updatePolicy and cache.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.internal.interop.RealmMapPointer
import io.realm.kotlin.internal.realmAnyMapOperator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

public class StepDataRealmModelSetValue56(
    private val `obj`: RealmObjectReference<StepDataRealmModel>,
    private val key: Long,
    private val value: Any?,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Unit> {
  override fun invoke(realmValue: RealmAny) {
    val `dictionary`: RealmMapPointer = RealmInterop.realm_set_dictionary(`obj`.objectPointer, PropertyKey(key))
    // Clearing first means keys absent from the new dictionary are dropped rather than kept beside
    // the newly put entries.
    RealmInterop.realm_dictionary_clear(`dictionary`)
    realmAnyMapOperator(`obj`.mediator,`obj`.owner,`dictionary`,false,false).putAll((value as RealmAny).asDictionary(), updatePolicy, cache)
  }
}
