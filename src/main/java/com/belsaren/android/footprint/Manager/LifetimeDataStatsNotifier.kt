/*
 * Passes the latest statistics triple to the optional callback, doing nothing when it is null.
 */
package com.belsaren.android.footprint.Manager

/** 向 [onDataUpdated] 回调最新的统计结果 [freshResult] */
internal fun notifyLifetimeDataStats(
    onDataUpdated: ((Triple<Long, Double, Long>) -> Unit)?,
    freshResult: Triple<Long, Double, Long>,
) {
    onDataUpdated?.invoke(freshResult)
}
