/*
 * Orders stay points by ascending enterSec with ties kept equal, so a stable sort keeps their
 * input order.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import java.util.Comparator

/** 行程用：停留点按时间排序 */
class ItineraryStayPointComparator : Comparator<StayPoint> {
    override fun compare(p1: StayPoint?, p2: StayPoint?): Int {
        return compareValues((p1 as StayPoint).enterSec, (p2 as StayPoint).enterSec)
    }
}
