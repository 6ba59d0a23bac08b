/*
 * Reads and writes year on a PhotoDataRealmModel given as receiver, packaged as a single mutable
 * property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldYear :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "year", "getYear()I", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).year

    /**
     * Any Number is converted with toInt, so a Long 2020 is stored as Int 2020.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).year = (value as Number).toInt()
    }
}
