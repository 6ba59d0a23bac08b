/*
 * Wraps TrainImportHistoryRealmModel.pointsCount in a mutable property reference, whose getter
 * descriptor "I" marks an int.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PointsCountField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "pointsCount",
    "getPointsCount()I",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).pointsCount
    }

    /**
     * toInt narrows any Number, so a Long 4294967297 becomes 1 and a Double 3.9 becomes 3.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).pointsCount = (value as Number).toInt()
    }
}
