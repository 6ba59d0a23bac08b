/*
 * Reads and writes dayOfThisYear on a PhotoDataRealmModel given as receiver, packaged as a single
 * mutable property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldDayOfThisYear :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "dayOfThisYear", "getDayOfThisYear()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).dayOfThisYear

    /**
     * Any Number is converted with toInt, so a Long 200 is stored as Int 200.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).dayOfThisYear = (value as Number).toInt()
    }
}
