/*
 * Binds an object reference and a property key into a function that writes an already built
 * RealmValue into that property. The suppression lets this file call Realm's internal APIs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue
import io.realm.kotlin.types.BaseRealmObject

// Writes an already converted value into the property at [key].
internal class PrimitiveValueSetter(private val obj: RealmObjectReference<BaseRealmObject>, private val key: PropertyKey) : (RealmValue) -> Unit {
    override fun invoke(value: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(this.obj, this.key, value)
    }
}
