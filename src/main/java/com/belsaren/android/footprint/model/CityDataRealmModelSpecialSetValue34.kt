/*
 * Writes an object carried in a RealmAny into one property of a managed CityDataRealmModel,
 * addressed by a numeric property key. invoke unwraps the object and checks the target is still
 * valid. It then keeps an object already managed by the same realm version, or copies an unmanaged
 * one in with the given update policy and cache. doSetValue hands the managed reference, or null,
 * to the native setter.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

internal class CityDataRealmModelSpecialSetValue34(
    private val obj: RealmObjectReference<CityDataRealmModel>,
    private val key: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : (RealmAny) -> Unit {

    override operator fun invoke(realmValue: RealmAny) {
        var nativeValue: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)

        obj.checkValid()
        val mediator = obj.mediator
        val owner = obj.owner
        if (nativeValue != null) {
            val stateObj = nativeValue.realmObjectReference
            // A non-null reference means the object is already managed and is used as is; only
            // unmanaged objects reach copyToRealm.
            if (stateObj != null) {
                // A managed value has to belong to this realm version
                if (stateObj.owner != owner) throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
            } else {
                nativeValue =
                    copyToRealm(mediator, owner.asValidLiveRealmReference(), nativeValue, updatePolicy, cache)
            }
        }
        return doSetValue(nativeValue)
    }

    private fun doSetValue(nativeValue: BaseRealmObject?) {
        val value = nativeValue?.realmObjectReference
        // The allocator holds the native memory behind the transport and is freed only after the
        // setter has consumed it.
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), allocator.realmObjectTransport(value))
        allocator.free()
    }
}
