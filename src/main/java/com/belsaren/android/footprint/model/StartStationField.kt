/*
 * Lets generic code get and set the startStation string of a TrainImportHistoryRealmModel through
 * Kotlin's property-reference interface.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object StartStationField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "startStation",
    "getStartStation()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).startStation
    }

    /**
     * A null or non-String value fails the cast, so this setter never stores null.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).startStation = value as String
    }
}
