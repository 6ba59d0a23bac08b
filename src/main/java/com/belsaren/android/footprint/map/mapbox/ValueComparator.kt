package com.belsaren.android.footprint.map.mapbox

import app.browser.r
import z2.l

class ValueComparator<T> : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        // Both arguments must be l, or a ClassCastException is thrown. Their e fields compare as
        // Double?.
        return r.a((left as l<*, *>).e as Double?, (right as l<*, *>).e as Double?)
    }
}
