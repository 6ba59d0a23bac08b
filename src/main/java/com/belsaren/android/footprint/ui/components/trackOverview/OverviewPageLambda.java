/*
 * Binds an int choice to a click handler on one of two screens. The constructor used fixes type
 * and so the handler, and target holds either a UserManager or a third MutableState.
 */
package com.belsaren.android.footprint.ui.components.trackOverview;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.Manager.UserManager;

import kotlin.jvm.functions.Function0;

public final class OverviewPageLambda implements Function0 {
    // 0 selects a year on the overview page, 1 selects a time filter on the track overview screen.
    public final int type;
    public final int value;
    public final MutableState firstState;
    public final MutableState secondState;
    public final Object target;

    /**
     * Parameter order differs from the UserManager constructor. Here target comes last, and type
     * becomes 1, which routes invoke to selectTimeFilter.
     */
    public OverviewPageLambda(int value, MutableState firstState, MutableState secondState, MutableState target) {
        this.type = 1;
        this.value = value;
        this.firstState = firstState;
        this.secondState = secondState;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return OverviewPageOneViewKt$OverviewPageOneView$5$1.selectYear(this.value, (UserManager) this.target, this.firstState, this.secondState);
            default:
                // This cast holds because only the MutableState constructor sets a type other than
                // 0.
                return TrackOverviewScreenKt$TrackOverviewScreen$3$1.selectTimeFilter(this.value, this.firstState, this.secondState, (MutableState) this.target);
        }
    }

    public OverviewPageLambda(int value, UserManager target, MutableState firstState, MutableState secondState) {
        this.type = 0;
        this.value = value;
        this.target = target;
        this.firstState = firstState;
        this.secondState = secondState;
    }
}
