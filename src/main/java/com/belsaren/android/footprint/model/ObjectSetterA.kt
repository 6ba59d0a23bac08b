/*
 * Stores a Realm object, or null, into an object-link property of a managed
 * TrainImportHistoryRealmModel chosen by column key. A managed argument must share the target's
 * realm version, and an unmanaged one is first copied into the realm with the given update policy
 * and cache. The reference that results is then written through a native transport.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.RealmReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.getRealmObjectReference
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class ObjectSetterA(private val obj: RealmObjectReference<TrainImportHistoryRealmModel>, private val key: Long, private val updatePolicy: UpdatePolicy, private val cache: MutableMap<Any, RealmObjectReference<out BaseRealmObject>>) : Function1<RealmAny, Unit> {
    override fun invoke(realmValue: RealmAny) {
        // The object is taken from realmValue and may be null.
        val value: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
            // The target's validity is checked before any lookup or copy into the realm.
            obj.checkValid()
        val mediator: Mediator = obj.mediator
        val owner: RealmReference = obj.owner
        var unmanagedObject: BaseRealmObject? = value
            if (unmanagedObject != null) {
                val realmObjectReference: io.realm.kotlin.internal.RealmObjectReference<out BaseRealmObject>? = getRealmObjectReference(unmanagedObject)
                if (realmObjectReference != null) { // The object is managed - check that it belongs to same version
                    // Owners are compared directly, so an object from a different realm version
                    // raises the exception below.
                    if (realmObjectReference.owner != owner) {
                        throw IllegalArgumentException(
                            "Cannot import an outdated object. Use findLatest(object) to find an\n" +
                            "up-to-date version of the object in the given context before importing\n" +
                            "it."
                        )
                    }
                } else { // The object isn't managed - trigger copy
                    // After this copy the variable holds the managed copy despite its name, which
                    // lets its reference be found below.
                    unmanagedObject = copyToRealm(
                        mediator,
                        owner.asValidLiveRealmReference(),
                        unmanagedObject,
                        updatePolicy,
                        @Suppress("UNCHECKED_CAST")
                        (cache as MutableMap<BaseRealmObject, BaseRealmObject>)
                    )
                }
            }
        // A null value gives a null reference, and that null reference is still passed on as the
        // transport.
        val objectReference: io.realm.kotlin.internal.RealmObjectReference<out BaseRealmObject>? = unmanagedObject
            .let { if (it != null) getRealmObjectReference(it) else null }
        val memTrackingAllocator: JvmMemTrackingAllocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(
            obj,
            PropertyKey(key),
            memTrackingAllocator.realmObjectTransport(objectReference)
        )
        // The allocator is freed only after setValueTransportByKey returns, because the transport
        // it created is used by that write.
        memTrackingAllocator.free()
    }
}
