/*
 * Stores a prepared RealmValue into the property named by key on a managed object, with invoke
 * simply delegating to setValue and setValueTransportByKey.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue

class ValueSetter2(
    private val objectReference: RealmObjectReference<*>,
    private val key: PropertyKey
) : (RealmValue) -> Unit {
    override fun invoke(value: RealmValue) {
        setValue(value)
    }

    private fun setValue(realmValue: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(objectReference, key, realmValue)
    }
}
