/*
 * Runs a two-page start guide in a pager that users cannot swipe, so pages change only through
 * buttons. GuideScreen keeps the pager state and a coroutine scope, and both helpers launch an
 * animated scroll one page forward or back on that scope. The first page receives the forward
 * callback. The second page is a remembered SecondGuidePageContent that holds the back callback
 * and the exit callback onNavigateToMain.
 */
package com.belsaren.android.footprint.ui.components.guideScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.utils.PermissionManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import theme.GuideColors

/**
 * 开屏引导：第一页介绍，第二页权限与照片导入。跳过即离开引导（onNavigateToMain）。
 * 页面只能用按钮切换，不能滑动，以免未看权限页就滑走。
 */
@Composable
fun GuideScreen(
    permissionManager: PermissionManager,
    onNavigateToMain: () -> Unit
) {
    // Fixed at two pages: index 0 is the introduction, and every other index renders the second
    // page.
    val pagerState = rememberPagerState(pageCount = { 2 })
    val scope = rememberCoroutineScope()
    // Built once per permissionManager, so its lambdas keep the scope, pagerState and
    // onNavigateToMain seen at that moment. Passing a new onNavigateToMain on its own does not
    // rebuild it.
    val secondPage = remember(permissionManager) {
        SecondGuidePageContent(
            permissionManager = permissionManager,
            onPreviousClick = { goToPreviousPage(scope, pagerState) },
            onSkipClick = { onNavigateToMain() }
        )
    }
    // With userScrollEnabled false, swipes are ignored, and only goToNextPage and goToPreviousPage
    // move the pager.
    HorizontalPager(
        state = pagerState,
        userScrollEnabled = false,
        modifier = Modifier.fillMaxSize()
    ) { page ->
        when (page) {
            0 -> FirstGuidePage(24.dp, 80.dp) { goToNextPage(scope, pagerState) }
            else -> secondPage.Content()
        }
    }
}

private fun goToNextPage(scope: CoroutineScope, pagerState: PagerState) {
    // The target is computed from currentPage at tap time, so from page 0 this scrolls to page 1.
    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
}

private fun goToPreviousPage(scope: CoroutineScope, pagerState: PagerState) {
    // From page 1 this scrolls back to page 0.
    scope.launch { pagerState.animateScrollToPage(pagerState.currentPage - 1) }
}

/** 第一页：应用名、简介与“下一步” */
@Composable
fun FirstGuidePage(
    padding: Dp,
    spacing: Dp,
    onNextClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF161E32))
    ) {
        // SpaceBetween keeps the title block at the top and the next button at the bottom. The
        // horizontal padding comes from the caller, 24 dp when called from GuideScreen.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = padding),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            Column {
                // spacing is the top gap, 80 dp when called from GuideScreen.
                Spacer(modifier = Modifier.height(spacing))
                Text(
                    text = stringResource(R.string.privacy_app_title),
                    color = GuideColors.Accent,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold
                )
                Spacer(modifier = Modifier.height(28.dp))
                Text(
                    text = stringResource(R.string.privacy_intro),
                    color = Color.White,
                    fontSize = 16.sp,
                    lineHeight = 24.sp
                )
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 44.dp),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.guide_btn_next),
                    color = GuideColors.Accent,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium,
                    modifier = Modifier.clickable { onNextClick() }
                )
            }
        }
    }
}
