/*
 * Reads and writes CityDataRealmModel.cityLongitude as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldCityLongitude : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "cityLongitude", "getCityLongitude()D", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).cityLongitude
    }

    /**
     * Any Number is accepted and widened, so an Int 3 is stored as 3.0.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).cityLongitude = (value as Number).toDouble()
    }
}
