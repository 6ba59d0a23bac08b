/*
 * Reports the pager's current page to the caller as its session, and skips the callback when the
 * list is empty or the page index falls outside it.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.pager.PagerState
import com.belsaren.android.footprint.model.RunningDataRealmModel

/**
 * 卡片切换回调
 * 将当前页对应的记录通知外部
 */
suspend fun HorizontalCardPagerEffect(
    sessions: List<RunningDataRealmModel>,
    pagerState: PagerState,
    onPageChanged: (RunningDataRealmModel) -> Unit
) {
    if (sessions.isNotEmpty() && pagerState.currentPage in sessions.indices) {
        onPageChanged(sessions[pagerState.currentPage])
    }
}
