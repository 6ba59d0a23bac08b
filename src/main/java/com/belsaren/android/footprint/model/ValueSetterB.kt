/*
 * Sets a single primitive RealmValue on the property identified by column key of a managed
 * TrainImportHistoryRealmModel, without copying or converting anything.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class ValueSetterB(private val obj: RealmObjectReference<TrainImportHistoryRealmModel>, private val key: Long) : Function1<RealmValue, Unit> {
    override fun invoke(realmValue: RealmValue) {
        // Each call wraps key in a PropertyKey and forwards realmValue as the transport.
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
