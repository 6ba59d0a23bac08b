package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * 主键 importId 的属性引用
 */
internal object ImportIdPrimaryKeyField : MutablePropertyReference1Impl(
    TrainImportHistoryRealmModel::class.java,
    "importId",
    "getImportId()Ljava/lang/String;",
    0
) {
    override fun get(receiver: Any?): Any? {
        return (receiver as TrainImportHistoryRealmModel).importId
    }

    /**
     * This writes the same importId property as TrainImportHistoryRealmModelImportIdField does, so
     * both handles change one value.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as TrainImportHistoryRealmModel).importId = value as String
    }
}
