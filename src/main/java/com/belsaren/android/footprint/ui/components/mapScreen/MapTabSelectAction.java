/*
 * A no-argument action whose mode decides both how its one stored target is cast and what is done
 * with it. Modes 0, 1 and 2 pass a fixed ShareCardType to the target as a Function1. Any other
 * mode treats the target as a PagerState for onPagerClick.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.foundation.pager.PagerState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MapTabSelectAction implements Function0 {
    public final int mode;
    /**
     * Must be a Function1 for modes 0 to 2 and a PagerState for every other mode, or the cast in
     * invoke throws ClassCastException.
     */
    public final Object $onShowGuide$1;

    public MapTabSelectAction(Object target, int mode) {
        this.mode = mode;
        this.$onShowGuide$1 = target;
    }

    @Override
    public final Object invoke() {
        // Mode 0 sends SCREENSHOT, mode 1 TRAJECTORY_3D and mode 2 MAP_WITH_ELEVATION, each
        // returning Unit.INSTANCE.
        switch (this.mode) {
            case 0: {
                ShareCardType cardType = ShareCardType.SCREENSHOT;
                ((Function1) this.$onShowGuide$1).invoke(cardType);
                return Unit.INSTANCE;
            }
            case 1: {
                ShareCardType cardType2 = ShareCardType.TRAJECTORY_3D;
                ((Function1) this.$onShowGuide$1).invoke(cardType2);
                return Unit.INSTANCE;
            }
            case 2: {
                ShareCardType cardType3 = ShareCardType.MAP_WITH_ELEVATION;
                ((Function1) this.$onShowGuide$1).invoke(cardType3);
                return Unit.INSTANCE;
            }
            default:
                // Returns whatever onPagerClick returns rather than Unit.INSTANCE.
                return MapCurrentStateInfoCardKt$MapCurrentStateInfoCard$1$1.onPagerClick(
                        (PagerState) this.$onShowGuide$1);
        }
    }
}
