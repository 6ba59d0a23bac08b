/*
 * Gives a get and set handle on the endStation string of TrainImportHistoryRealmModel, and both
 * methods cast the receiver, so any other receiver type fails.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EndStationField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "endStation",
    "getEndStation()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).endStation
    }

    /**
     * The value cast rejects both null and non-String values.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).endStation = value as String
    }
}
