/*
 * Passes a ready RealmValue to the native setter for the CityDataRealmModel property identified by
 * key. No managed-object copy is made and no realm ownership is verified on this path.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

internal class CityDataRealmModelSpecialSetValue41(
    private val obj: RealmObjectReference<CityDataRealmModel>,
    private val key: Long) : (RealmValue) -> Unit {

    override operator fun invoke(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
