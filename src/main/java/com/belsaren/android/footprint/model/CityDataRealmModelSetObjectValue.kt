/*
 * Stores a realm object held in a RealmAny into a property of a managed object. A value that is
 * already managed must share this object's owner and is used as it is. An unmanaged value is first
 * copied into the realm. The resulting reference is then wrapped in a transport, written by
 * property key, and its memory is freed.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmObjectHelper
import io.realm.kotlin.internal.RealmObjectReference
import io.realm.kotlin.internal.copyToRealm
import io.realm.kotlin.internal.interop.PropertyKey
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.realmObjectReference
import io.realm.kotlin.types.BaseRealmObject
import io.realm.kotlin.types.RealmAny

class CityDataRealmModelSetObjectValue(
    private val obj: RealmObjectReference<*>,
    private val key: Long,
    private val updatePolicy: UpdatePolicy,
    private val cache: MutableMap<BaseRealmObject, BaseRealmObject>
): (RealmAny) -> Unit {
    override fun invoke(realmValue: RealmAny) {
        // When asRealmObject yields null, valueCopy stays null and a null reference is handed to
        // the transport.
        val value = realmValue.asRealmObject(BaseRealmObject::class)
        // This check runs before any copy, so an invalid target fails before anything is added to
        // the realm.
        obj.checkValid()
        val mediator = obj.mediator
        val owner = obj.owner

        // Unmanaged objects are copied into the realm first; managed ones must belong to the same version
        @Suppress("UNCHECKED_CAST", "UPPER_BOUND_VIOLATED") val valueCopy: BaseRealmObject? =
            value?.let { v ->
                val valueRef = v.realmObjectReference
                // A non-null reference means the value is already managed; if its owner differs
                // from this object's owner, require throws IllegalArgumentException.
                if (valueRef != null) {
                    require(valueRef.owner == owner) {
                        """
                            Cannot import an outdated object. Use findLatest(object) to find an
                            up-to-date version of the object in the given context before importing
                            it.
                        """.trimIndent()
                    }
                    v
                } else {
                    copyToRealm(
                        mediator,
                        owner.asValidLiveRealmReference(),
                        v,
                        updatePolicy,
                        cache
                    )
                }
            }
        // The allocator backs the native transport and is released right after the write.
        val allocator = JvmMemTrackingAllocator()
        RealmObjectHelper.setValueTransportByKey(obj, PropertyKey(key), allocator.realmObjectTransport(valueCopy?.realmObjectReference))
        allocator.free()
    }
}
