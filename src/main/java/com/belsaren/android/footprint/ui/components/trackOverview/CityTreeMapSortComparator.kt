/*
 * Orders cities by visitCount in descending order. Higher counts come first, and equal counts
 * compare as equal.
 */
package com.belsaren.android.footprint.ui.components.trackOverview

public class CityTreeMapSortComparator : Comparator<CityDataItem> {
    public override fun compare(a: CityDataItem, b: CityDataItem): Int {
        return compareValues(b.visitCount, a.visitCount)
    }
}
