/*
 * Calls goToNextPage for kind 0 and goToPreviousPage for any other kind, passing the stored A_2
 * and PagerState, and returns that call's result.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import androidx.compose.foundation.pager.PagerState;

import i4.A_2;

import kotlin.jvm.functions.Function0;

public final class GuidePagerAction implements Function0 {
    public final int kind;
    public final A_2 navigator;
    public final PagerState pagerState;

    public GuidePagerAction(A_2 navigator, PagerState pagerState, int kind) {
        this.kind = kind;
        this.navigator = navigator;
        this.pagerState = pagerState;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GuideScreenKt$GuideScreen$1$1.goToNextPage(this.navigator, this.pagerState);
            default:
                return GuideScreenKt$GuideScreen$1$1.goToPreviousPage(this.navigator, this.pagerState);
        }
    }
}
