/*
 * Realm-stored record of one train import, holding its stations, time span, point count and
 * creation time.
 */
package com.belsaren.android.footprint.model

import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.annotations.PrimaryKey

open class TrainImportHistoryRealmModel : RealmObject {
   /**
    * As the primary key, importId may appear on only one stored record.
    */
   @PrimaryKey
   var importId: String = ""

   var startStation: String = ""

   var endStation: String = ""

   var startTime: Long = 0

   var endTime: Long = 0

   var pointsCount: Int = 0

   var createTime: Long = 0
}
