/*
 * Builds a StepDataRealmModel from one location plus the caller's timestamp in seconds, calendar,
 * distance and accuracies. It then copies the model into the realm it is invoked with and returns
 * the managed copy. As a function of MutableRealm it fits where a Realm write block is expected.
 * Year and day fields come from c, not from the timestamp.
 */
package com.belsaren.android.footprint.location

import android.location.Location
import com.belsaren.android.footprint.model.StepDataRealmModel
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.types.RealmObject
import java.util.Calendar

/**
 * Realm write block that stores one recorded location as a [StepDataRealmModel].
 */
class StepDataWriteBlock(
    private val timestampSec: Long,
    private val location: Location,
    private val c: Calendar,
    private val distance: Float,
    private val horizontalAccuracy: Float,
    private val verticalAccuracy: Float
) : (MutableRealm) -> RealmObject {
    override fun invoke(r: MutableRealm): RealmObject {
        // Built through its no-argument constructor by reflection, which throws if that
        // constructor is missing.
        val model = StepDataRealmModel::class.java.getDeclaredConstructor().newInstance().apply {
            this.dataTime = timestampSec
            this.latitude = location.latitude
            this.longitude = location.longitude
            this.year = c.get(Calendar.YEAR)
            this.day = c.get(Calendar.DAY_OF_MONTH)
            this.dayOfThisyear = c.get(Calendar.DAY_OF_YEAR)
            this.speed = location.speed.toDouble()
            this.heading = location.bearing.toDouble()
            this.distance = this@StepDataWriteBlock.distance.toDouble()
            this.altitude = location.altitude
            this.hAccuracy = horizontalAccuracy.toDouble()
            this.vAccuracy = verticalAccuracy.toDouble()
        }
        // Without an UpdatePolicy this uses Realm's default, which throws if an object with the
        // same primary key already exists.
        return r.copyToRealm(model)
    }
}
