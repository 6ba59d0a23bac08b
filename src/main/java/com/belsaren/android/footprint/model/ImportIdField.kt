/*
 * Exposes StepDataRealmModel.importId as a mutable property reference with untyped get and set.
 */
package com.belsaren.android.footprint.model

internal object ImportIdField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "importId", "getImportId()Ljava/lang/String;", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).importId
    /**
     * Only a non-null String passes this cast. A null value or any other type throws.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).importId = value as String }
}
