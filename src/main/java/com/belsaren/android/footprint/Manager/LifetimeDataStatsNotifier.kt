package com.belsaren.android.footprint.Manager

/** 向 [onDataUpdated] 回调最新的统计结果 [freshResult] */
internal fun notifyLifetimeDataStats(
    onDataUpdated: ((z2.r) -> Unit)?,
    freshResult: z2.r,
) {
    // Does nothing when no listener is set.
    onDataUpdated?.invoke(freshResult)
}
