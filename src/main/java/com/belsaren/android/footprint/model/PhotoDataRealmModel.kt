/*
 * Stores, in Realm, a timestamp with its calendar date fields and position readings, one record
 * per timestamp.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class PhotoDataRealmModel : RealmObject {
    /**
     * As primary key, each dataTime value identifies at most one stored record.
     */
    @PrimaryKey
    var dataTime: Long = 0
    /**
     * Indexed so queries filtering by year can skip a full scan.
     */
    @Index
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var dayOfThisYear: Int = 0
    var longitude: Double = 0.0
    var latitude: Double = 0.0
    var altitude: Double = 0.0
    var hAccuracy: Double = 0.0
    var vAccuracy: Double = 0.0
    var course: Double = 0.0
    var speed: Double = 0.0
}
