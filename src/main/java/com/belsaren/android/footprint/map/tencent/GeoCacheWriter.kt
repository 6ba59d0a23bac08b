/*
 * Writes one geocoding result into the GeoCacheRealmModel row for key within a Realm write,
 * creating the row when none matches. Kind 0 stores an entry that carries a POI, kind 1 stores an
 * address-only entry that must not erase earlier POI data, and any other kind passes payload as a
 * string to upsertCustomPoi. The row's userDefined and hasPoi flags decide which fields a later
 * write may overwrite. cachedAtSec marks when the content was stored and lastAccessSec marks the
 * latest write.
 */
package com.belsaren.android.footprint.map.tencent

import com.belsaren.android.footprint.model.GeoCacheRealmModel
import io.realm.kotlin.MutableRealm

class GeoCacheWriter(
    private val key: String,
    private val payload: Any,
    private val timeSec: Long,
    private val kind: Int,
) : (MutableRealm) -> Any? {
    override fun invoke(realm: MutableRealm): Any? {
        return when (kind) {
            0 -> {
                // first().find() yields null when no row has this key, which sends the call to the
                // insert path.
                val existing = realm.query(GeoCacheRealmModel::class, "key == $0", key).first().find()
                val entry = payload as TencentGeoManager.CacheEntry
                if (existing != null) {
                    // A userDefined row keeps its own POI name and category, but its address
                    // fields and timestamps are still refreshed and hasPoi is set.
                    if (!existing.userDefined) {
                        existing.poiName = entry.poiName
                        existing.poiCategory = entry.poiCategory
                    }
                    existing.nation = entry.address.nation
                    existing.province = entry.address.province
                    existing.city = entry.address.city
                    existing.district = entry.address.district
                    existing.street = entry.address.street
                    existing.streetNumber = entry.address.streetNumber
                    existing.address = entry.address.address
                    existing.hasPoi = true
                    existing.cachedAtSec = timeSec
                    existing.lastAccessSec = timeSec
                } else {
                    realm.copyToRealm(GeoCacheRealmModel().apply {
                        this.key = this@GeoCacheWriter.key
                        nation = entry.address.nation
                        province = entry.address.province
                        city = entry.address.city
                        district = entry.address.district
                        street = entry.address.street
                        streetNumber = entry.address.streetNumber
                        address = entry.address.address
                        poiName = entry.poiName
                        poiCategory = entry.poiCategory
                        hasPoi = true
                        cachedAtSec = timeSec
                        lastAccessSec = timeSec
                    })
                }
            }
            // Kind 1 writes address data only; this branch never touches poiName or poiCategory.
            1 -> {
                val entry = payload as TencentGeoManager.CacheEntry
                val existing = realm.query(GeoCacheRealmModel::class, "key == $0", key).first().find()
                if (existing != null) {
                    // A row that already holds a POI keeps its POI fields and cachedAtSec, and
                    // only the address and lastAccessSec change. Example: with cachedAtSec 1000
                    // and timeSec 2000, cachedAtSec stays 1000 and lastAccessSec becomes 2000.
                    if (existing.hasPoi) {
                        existing.nation = entry.address.nation
                        existing.province = entry.address.province
                        existing.city = entry.address.city
                        existing.district = entry.address.district
                        existing.street = entry.address.street
                        existing.streetNumber = entry.address.streetNumber
                        existing.address = entry.address.address
                        existing.lastAccessSec = timeSec
                    } else {
                        existing.nation = entry.address.nation
                        existing.province = entry.address.province
                        existing.city = entry.address.city
                        existing.district = entry.address.district
                        existing.street = entry.address.street
                        existing.streetNumber = entry.address.streetNumber
                        existing.address = entry.address.address
                        existing.cachedAtSec = timeSec
                        existing.lastAccessSec = timeSec
                    }
                } else {
                    realm.copyToRealm(GeoCacheRealmModel().apply {
                        this.key = this@GeoCacheWriter.key
                        nation = entry.address.nation
                        province = entry.address.province
                        city = entry.address.city
                        district = entry.address.district
                        street = entry.address.street
                        streetNumber = entry.address.streetNumber
                        address = entry.address.address
                        // poiName and poiCategory keep the model's defaults here, and hasPoi false
                        // lets a later kind 1 write reset cachedAtSec.
                        hasPoi = false
                        cachedAtSec = timeSec
                        lastAccessSec = timeSec
                    })
                }
                // Makes this branch return Unit whichever path ran.
                Unit
            }
            else -> upsertCustomPoi(key, payload as String, timeSec, realm)
        }
    }
}
