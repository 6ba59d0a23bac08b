/*
 * Realm object for one location sample, with position, accuracy, speed and heading; year and
 * importId are indexed for lookups.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class StepDataRealmModel: RealmObject {
    @Index
    var year = 0
    var day = 0
    var dayOfThisyear = 0
    /**
     * dataTime is the primary key, so two samples with the same timestamp cannot both be stored.
     */
    @PrimaryKey
    var dataTime: Long = 0

    var latitude: Double = 0.0
    var longitude: Double = 0.0
    var altitude: Double = 0.0
    var hAccuracy: Double = 0.0
    var vAccuracy = 0.0
    var distance = 0.0
    var speed = 0.0
    var heading = 0.0

    @Index
    var importId = ""

    // 移动方式
    var transportWay = -1
}
