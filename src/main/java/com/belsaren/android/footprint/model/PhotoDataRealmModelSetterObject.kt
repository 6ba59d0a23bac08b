/*
 * Stores an object link in a PhotoDataRealmModel property, identified by raw key. The incoming
 * RealmAny is turned into an object and then checked: an object already managed by this realm
 * version is linked as is, one managed elsewhere is rejected, and an unmanaged one is first copied
 * into the realm. The resulting reference is then passed to the native setter through a temporary
 * allocator.
 */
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

/**
 * Setter for object values that copies the object into the realm unless it is already
 * managed by the same realm.
 */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_PARAMETER_TYPE")
internal class PhotoDataRealmModelSetterObject(
    private val obj: RealmObjectReference<PhotoDataRealmModel>,
    private val key: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>,
) :
    (@ParameterName("realmValue") RealmAny) -> Unit {

    override operator fun invoke(realmValue: RealmAny) {
        val typedValue = realmValue
            .asRealmObject(BaseRealmObject::class)
        // Runs before any copy, so an invalid target fails before anything is written into the
        // realm.
        obj.checkValid()
        val realm = obj.mediator
        val owner = obj.owner

        val newValue = typedValue
            ?.let { val r = it.realmObjectReference
                if (r != null) {
                    // A managed object is accepted only if its owner matches this object's owner;
                    // otherwise the IllegalArgumentException is thrown.
                    if (r.owner != owner) throw IllegalArgumentException(
                        "Cannot import an outdated object. Use " +
                            "findLatest(object) to find an\n" +
                            "up-to-date version of the object in the given context before " +
                            "importing\n" +
                            "it."
                    )
                    else it
                } else copyToRealm(
                    realm,
                    owner.asValidLiveRealmReference(),
                    it,
                    updatePolicy,
                    cache
                )
            }
        // A null RealmAny object gives a null reference here, so the property is set to no link.
        val newReference = newValue?.realmObjectReference
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), allocator.realmObjectTransport(newReference))
        // Freed only after the setter returns, because the transport built from the allocator must
        // stay valid for the call.
        allocator.free()
    }
}
