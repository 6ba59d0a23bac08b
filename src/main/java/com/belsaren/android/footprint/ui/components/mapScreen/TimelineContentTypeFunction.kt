/*
 * Returns a contentType function that yields null for every index, so all timeline items share one
 * content type.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import com.belsaren.android.footprint.model.StepDataRealmModel

fun TimelineContentTypeFunction(items: List<StepDataRealmModel>): (Int) -> Any? = { index: Int ->
    items[index]
    null
}
