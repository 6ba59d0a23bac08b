/*
 * Writes an already-converted RealmValue into a PhotoDataRealmModel property identified by a raw
 * key.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

/**
 * Setter that transports a value directly from Kotlin to the C-API by property key.
 */
@Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "UNCHECKED_CAST",
    "EXPOSED_PARAMETER_TYPE"
)
internal class PhotoDataRealmModelSetterValue(
    private val obj: RealmObjectReference<PhotoDataRealmModel>,
    private val key: Long
) : (@ParameterName("realmValue") RealmValue) -> Unit {

    override operator fun invoke(realmValue: RealmValue) {
        // No conversion happens here: the raw key is wrapped in PropertyKey, and the value goes to
        // the helper exactly as the caller built it.
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), realmValue)
    }
}
