/*
 * Defines a Realm-stored record for one set of running data, keyed by a timestamp.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.Index
import io.realm.kotlin.types.annotations.PrimaryKey

class RunningDataRealmModel : RealmObject {
    /**
     * Primary key, so each stored record needs a distinct dataTime value.
     */
    @PrimaryKey
    var dataTime: Long = 0

    /**
     * Indexed so that queries filtering by year can be answered faster.
     */
    @Index
    var year: Int = 0

    var day: Int = 0

    var distance: Double = 0.0

    var dataCount: Int = 0

    var startTime: Long = 0

    var endTime: Long = 0

    var maxSpeed: Double = 0.0

    var maxAltitude: Double = 0.0

    var avgAltitude: Double = 0.0
}
