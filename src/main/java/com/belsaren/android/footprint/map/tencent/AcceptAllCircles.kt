/*
 * Predicate that accepts every circle, so nothing is filtered out.
 */
package com.belsaren.android.footprint.map.tencent

import com.tencent.tencentmap.mapsdk.maps.model.Circle

internal object AcceptAllCircles : (Circle) -> Boolean {
    override fun invoke(circle: Circle): Boolean = true
}
