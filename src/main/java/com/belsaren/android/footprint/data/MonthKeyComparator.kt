/*
 * Orders pairs by their nullable string key alone, ignoring the Long; null keys sort first.
 */
package com.belsaren.android.footprint.data

import java.util.Comparator

class MonthKeyComparator : Comparator<Pair<String?, Long?>> {
    override fun compare(left: Pair<String?, Long?>, right: Pair<String?, Long?>): Int {
        return compareValues(left.first, right.first)
    }
}
