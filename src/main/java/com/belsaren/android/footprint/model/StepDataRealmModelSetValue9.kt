/*
 * Writes an already converted RealmValue straight into the property identified by key on a managed
 * StepDataRealmModel, with no object copying or collection handling.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

public class StepDataRealmModelSetValue9(
    private val `obj`: RealmObjectReference<StepDataRealmModel>,
    private val key: Long
) : Function1<RealmValue, Unit> {
  override fun invoke(realmValue: RealmValue) {
    RealmObjectHelper.setValueTransportByKey(`obj`, PropertyKey(key), realmValue)
  }
}
