/*
 * Gives untyped get and set access to StepDataRealmModel.heading through a mutable property
 * reference.
 */
package com.belsaren.android.footprint.model

internal object HeadingField : kotlin.jvm.internal.MutablePropertyReference1Impl(com.belsaren.android.footprint.model.StepDataRealmModel::class.java, "heading", "getHeading()D", 0) {
    override fun get(_receiver: Any?): Any? = (_receiver as StepDataRealmModel).heading
    /**
     * A value that is not a Number throws on the cast, and an integer such as 90 becomes 90.0.
     */
    override fun set(_receiver: Any?, value: Any?) { (_receiver as StepDataRealmModel).heading = (value as Number).toDouble() }
}
