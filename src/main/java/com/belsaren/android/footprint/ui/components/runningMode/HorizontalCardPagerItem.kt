/*
 * Renders one pager page as a full-width history card for the session at the given index, which
 * must lie within sessions or the lookup throws.
 */
package com.belsaren.android.footprint.ui.components.runningMode

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.belsaren.android.footprint.model.RunningDataRealmModel

// ========== Content 扩展函数 ==========

/**
 * 卡片页面内容项
 */
@Composable
fun PagerScope.HorizontalCardPagerItem(
    sessions: List<RunningDataRealmModel>,
    index: Int
) {
    RunningHistoryCardFull(
        record = sessions[index],
        modifier = Modifier.fillMaxWidth()
    )
}
