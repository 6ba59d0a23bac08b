/*
 * Reads and writes course on a PhotoDataRealmModel given as receiver, packaged as a single mutable
 * property reference object.
 */
package com.belsaren.android.footprint.model

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PhotoDataRealmModelFieldCourse :
    MutablePropertyReference1Impl(PhotoDataRealmModel::class.java, "course", "getCourse()D", 0) {

    override fun get(receiver: Any?): Any? = (receiver as PhotoDataRealmModel).course

    override fun set(receiver: Any?, value: Any?) {
        (receiver as PhotoDataRealmModel).course = (value as Number).toDouble()
    }
}
