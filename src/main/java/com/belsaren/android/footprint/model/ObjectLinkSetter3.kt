/*
 * Points a link property of a managed object at the object inside a RealmAny. Managed targets must
 * come from the same realm reference as the writer, and unmanaged ones are first copied in with
 * the given policy and cache. The reference is passed through an allocator-built transport, and
 * the allocator is freed once the property is set.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.RealmReference
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class ObjectLinkSetter3(
    private val objectReference: RealmObjectReference<*>,
    private val key: PropertyKey,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        var value: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        // Checking validity first keeps an invalid owner from reaching copyToRealm.
        objectReference.checkValid()
        val mediator: Mediator = objectReference.mediator
        val owner: RealmReference = objectReference.owner
        if (value != null) {
            val valueReference = value.realmObjectReference
            if (valueReference != null) {
                // A managed target whose owner differs from this object's owner cannot be linked
                // and is rejected.
                if (valueReference.owner != owner) {
                    throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                }
            } else {
                // Unmanaged objects are copied into the realm before being linked
                value = copyToRealm(mediator, owner.asValidLiveRealmReference(), value, updatePolicy, cache)
            }
        }
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(
            objectReference,
            key,
            allocator.realmObjectTransport(value?.realmObjectReference)
        )
        // Freed once the transport it allocated has been written.
        allocator.free()
    }
}
