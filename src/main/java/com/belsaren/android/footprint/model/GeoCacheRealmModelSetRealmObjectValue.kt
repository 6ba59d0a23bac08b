/*
 * Writes the object held by a RealmAny into an object-link property of a managed object. It
 * extracts the object, checks that the target object is still valid, and then either accepts an
 * object already managed by the same realm reference or copies an unmanaged one into that realm.
 * The link is then written through a transport built by a temporary allocator.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.RealmReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class GeoCacheRealmModelSetRealmObjectValue(val obj: RealmObjectReference<*>, val key: Long, val updatePolicy: UpdatePolicy, val cache: MutableMap<BaseRealmObject, BaseRealmObject>) : Function1<RealmAny, Unit> {

    override fun invoke(realmValue: RealmAny) {
        // A null result skips both checks below and ends up writing an empty link.
        var value: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        // This runs before any copy, so an invalid target stops the call before anything is added
        // to the realm.
        obj.checkValid()
        val mediator: Mediator = obj.mediator
        val owner: RealmReference = obj.owner
        if (value != null) {
            val valueReference = value.realmObjectReference
            if (valueReference != null) {
                // Managed objects must belong to the same realm version as the target object
                if (valueReference.owner != owner) {
                    throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                }
            } else {
                // An unmanaged object is copied into the live realm under updatePolicy, sharing
                // cache with the copy, and the link then points at that copy, not at the caller's
                // instance.
                value = copyToRealm(mediator, owner.asValidLiveRealmReference(), value, updatePolicy, cache)
            }
        }
        val objectReference = value?.realmObjectReference
        // The allocator owns the memory behind the transport, so it must stay alive until
        // setValueTransportByKey returns and is freed only afterwards.
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), allocator.realmObjectTransport(objectReference))
        allocator.free()
    }

}
