/*
 * Sorts stay points by ascending enterSec, so ties compare as zero and a null point throws.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import java.util.Comparator

class FindStayPointComparator : Comparator<StayPoint> {
    override fun compare(p1: StayPoint?, p2: StayPoint?): Int {
        return compareValues((p1 as StayPoint).enterSec, (p2 as StayPoint).enterSec)
    }
}
