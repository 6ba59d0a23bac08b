/*
 * Behaves the same as PrimitiveValueSetter. It is a function bound to an object and a property key
 * that passes each RealmValue straight to RealmObjectHelper.setValueTransportByKey without any
 * conversion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.RealmValue
import io.realm.kotlin.types.BaseRealmObject

internal class PrimitiveValueSetterAlt(private val obj: RealmObjectReference<BaseRealmObject>, private val key: PropertyKey) : (RealmValue) -> Unit {
    override fun invoke(value: RealmValue) {
        RealmObjectHelper.setValueTransportByKey(this.obj, this.key, value)
    }
}
