/*
 * Sets an object-link property of a Realm object from the object held in a RealmAny. invoke checks
 * that the target is valid and then makes the linked object managed by the target's own Realm
 * reference. A managed object with a different owner is rejected, and an unmanaged one is copied
 * in with the given update policy and cache. The resulting reference, or null when there is no
 * object, is written through an allocator transport.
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
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class ObjectValueSetter(
    private val obj: RealmObjectReference<*>,
    private val key: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: Map<*, *>
) : (RealmAny) -> Unit {

    override fun invoke(realmValue: RealmAny) {
        var linkedObject: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        obj.checkValid()
        val mediator: Mediator = obj.mediator
        val owner: RealmReference = obj.owner
        if (linkedObject != null) {
            val linkedReference = getRealmObjectReference(linkedObject)
            if (linkedReference != null) {
                // 已托管的对象必须属于同一个 Realm 版本
                if (linkedReference.owner != owner) {
                    throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
                }
            } else {
                // 未托管的对象先复制到 Realm
                linkedObject = copyToRealm(
                    mediator,
                    owner.asValidLiveRealmReference(),
                    linkedObject,
                    updatePolicy,
                    cache
                )
            }
        }
        // The reference is taken again here because copyToRealm returns a new managed object
        // rather than the unmanaged input.
        val targetReference = if (linkedObject != null) getRealmObjectReference(linkedObject) else null
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(
            obj,
            PropertyKey(key),
            allocator.realmObjectTransport(targetReference)
        )
        // The transport lives in allocator memory, so the allocator is freed only after
        // setValueTransportByKey has used it.
        allocator.free()
    }


}
