/*
 * Orders pairs ascending by their Double second component; the first component plays no part in
 * the ordering.
 */
package com.belsaren.android.footprint.map.tencent

/**
 * Comparator by Pair.second
 */
private class ByPairSecondComparator : Comparator<Pair<*, Double>> {
    override fun compare(a: Pair<*, Double>, b: Pair<*, Double>): Int {
        return compareValues(a.second, b.second)
    }
}
