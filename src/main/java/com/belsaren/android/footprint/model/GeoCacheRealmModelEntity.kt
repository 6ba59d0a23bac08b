/*
 * Realm object for one cached reverse-geocoding result, keyed by a rounded coordinate key.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

class GeoCacheRealmModel : RealmObject {
    @PrimaryKey
    var key: String = ""

    var nation: String = ""
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var street: String = ""
    var streetNumber: String = ""
    var address: String = ""

    var poiName: String = ""
    var poiCategory: String = ""
    var hasPoi: Boolean = false

    // 用户自定义的 POI 名称不会被网络结果覆盖
    var userDefined: Boolean = false

    var cachedAtSec: Long = 0
    var lastAccessSec: Long = 0
}
