package com.belsaren.android.footprint.map.mapbox

class ValueComparator<T> : Comparator<Any?> {
    override fun compare(left: Any?, right: Any?): Int {
        // Both arguments must be Pairs, or a ClassCastException is thrown. Their second values
        // compare as Double?.
        return compareValues((left as Pair<*, *>).second as Double?, (right as Pair<*, *>).second as Double?)
    }
}
