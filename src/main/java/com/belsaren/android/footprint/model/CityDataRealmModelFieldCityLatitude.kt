/*
 * Reads and writes CityDataRealmModel.cityLatitude as a mutable property reference by casting the
 * untyped receiver.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object CityDataRealmModelFieldCityLatitude : MutablePropertyReference1Impl(
    CityDataRealmModel::class.java, "cityLatitude", "getCityLatitude()D", 0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as CityDataRealmModel).cityLatitude
    }

    /**
     * Any Number is accepted and widened, so an Int 3 is stored as 3.0.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as CityDataRealmModel).cityLatitude = (value as Number).toDouble()
    }
}
