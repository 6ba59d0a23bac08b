/*
 * Realm object for one visited-city record: the city a day's first point fell in, keyed by that
 * point's timestamp.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class CityDataRealmModel : RealmObject {
    @PrimaryKey
    var dataTime: Long = 0

    @Index
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0

    var nation: String = ""
    var province: String = ""
    var city: String = ""
    var district: String = ""
    var street: String = ""
    var address: String = ""

    var cityLatitude: Double = 0.0
    var cityLongitude: Double = 0.0

    // 当天轨迹点数
    var sportCount: Int = 0
}
