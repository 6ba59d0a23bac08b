/*
 * Exposes the importId string of TrainImportHistoryRealmModel as a mutable property reference for
 * generic get and set calls.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object TrainImportHistoryRealmModelImportIdField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "importId",
    "getImportId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).importId
    }

    /**
     * A wrong receiver type, or a null or non-String value, fails its cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).importId = value as String
    }
}
