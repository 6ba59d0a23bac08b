/*
 * Stores an object taken from a RealmAny into a link property of a managed StepDataRealmModel. An
 * unmanaged object is first copied into the target's live realm with updatePolicy and cache, a
 * managed one must share the target's owner, and a null object leads to a null reference. The
 * reference then goes to the native setter through a temporary allocator.
 */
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

public class StepDataRealmModelSetValue6(
    private val `obj`: RealmObjectReference<StepDataRealmModel>,
    private val key: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
) : Function1<RealmAny, Unit> {
  override fun invoke(realmValue: RealmAny) {
    var realmObject: BaseRealmObject? = realmValue.asRealmObject(BaseRealmObject::class)
    // Fails before any copy is made if the target object is no longer valid.
    `obj`.checkValid()
    val mediator: Mediator = `obj`.mediator
    val owner: RealmReference = `obj`.owner
    if (realmObject != null) {
        val objectReference = realmObject.getRealmObjectReference()
        if (objectReference != null) {
            // A managed object must belong to the same realm version as the target
            if (objectReference.owner != owner) {
                throw IllegalArgumentException("Cannot import an outdated object. Use findLatest(object) to find an\nup-to-date version of the object in the given context before importing\nit.")
            }
        } else {
            // Swaps the unmanaged object for its managed copy so that a reference exists for it.
            realmObject = mediator.copyToRealm(owner.asValidLiveRealmReference(), realmObject, updatePolicy, cache)
        }
    }
    val reference = realmObject?.getRealmObjectReference()
    val allocator = JvmMemTrackingAllocator()
    RealmObjectHelper.setValueTransportByKey(
                    `obj`,
                    PropertyKey(key),
                    allocator.realmObjectTransport(reference))
    // Freed only after the set call, since the transport was built with this allocator.
    allocator.free()
  }
}
