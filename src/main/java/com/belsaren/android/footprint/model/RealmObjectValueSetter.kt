/*
 * Produces a function that points the property at key to the Realm object held in a RealmAny. A
 * managed object must belong to the same realm reference as the target, and an unmanaged object is
 * copied in first. The object's reference is then written through a temporary native allocator
 * that is freed afterwards.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.Mediator
import io.realm.kotlin.internal.ObjectCache
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.RealmReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.getRealmObjectReference
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

// Stores the object held by a RealmAny, copying unmanaged objects into the realm first.
internal class RealmObjectValueSetter(private val obj: RealmObjectReference<BaseRealmObject>, private val key: PropertyKey, private val updatePolicy: UpdatePolicy, private val cache: ObjectCache) : (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        var realmObject: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
        this.obj.checkValid()
        val mediator: Mediator = this.obj.mediator
        val owner: RealmReference = this.obj.owner
        if (realmObject != null) {
            val realmObjectReference = getRealmObjectReference(realmObject)
            if (realmObjectReference != null) {
                // A managed object from a different realm reference, such as an older version,
                // fails here with IllegalArgumentException instead of being copied.
                require(realmObjectReference.owner == owner) { "Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit." }
            } else {
                // This copy needs a live realm reference and passes updatePolicy and cache
                // through. The stored reference then comes from the managed copy.
                realmObject = copyToRealm(mediator, owner.asValidLiveRealmReference(), realmObject, updatePolicy, cache)
            }
        }
        // When realmObject is null, the transport is null, so null is what gets written.
        val realmObjectTransport = realmObject?.let { getRealmObjectReference(it) }
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(this.obj, this.key, allocator.realmObjectTransport(realmObjectTransport))
        // Releases the native memory that the allocator held for the transport once the value has
        // been set.
        allocator.free()
    }
}
