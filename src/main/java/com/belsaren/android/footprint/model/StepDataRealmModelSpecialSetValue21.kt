/*
 * Stores an already converted RealmValue directly in property `key` of obj, without owner checks
 * or copying. The suppression gives this file access to Realm's internal members.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class StepDataRealmModelSpecialSetValue21(
    val obj: RealmObjectReference<StepDataRealmModel>,
    val key: Long
) : (RealmValue) -> Unit {
    override operator fun invoke(realmValue: RealmValue) {
        // The value is written exactly as passed, so callers must convert it before invoke.
        RealmObjectHelper.setValueTransportByKey(
            obj,
            PropertyKey(key),
            realmValue
        )
    }
}
