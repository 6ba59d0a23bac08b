/*
 * Reads and writes TrainImportHistoryRealmModel.endTime through Kotlin's property-reference
 * machinery, with a long getter descriptor.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object EndTimeField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "endTime",
    "getEndTime()J",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).endTime
    }

    /**
     * Accepts any Number, and a Double 12.7 becomes 12L because toLong truncates.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).endTime = (value as Number).toLong()
    }
}
