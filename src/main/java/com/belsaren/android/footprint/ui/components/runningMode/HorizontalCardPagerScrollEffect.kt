/*
 * Animates the pager to the requested session's card, and a null request does nothing.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.pager.PagerState
import com.belsaren.android.footprint.model.RunningDataRealmModel

/**
 * 滚动到指定位置效果
 * 滚动到 scrollToSession 对应的卡片
 */
suspend fun HorizontalCardPagerScrollEffect(
    scrollToSession: RunningDataRealmModel?,
    sessions: List<RunningDataRealmModel>,
    pagerState: PagerState
) {
    scrollToSession ?: return
    // Matches on dataTime, so a different object with the same dataTime still finds its card.
    val index = sessions.indexOfFirst { it.dataTime == scrollToSession.dataTime }
    if (index != -1 && index != pagerState.currentPage) {
        pagerState.animateScrollToPage(index)
    }
}
