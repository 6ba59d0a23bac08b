/*
 * Bundles a flag, a manager object and four MutableState holders for one of two guide-page steps,
 * chosen by kind. Kind 0 casts the target to a PermissionManager and calls runLocationStep. Any
 * other kind casts it to an AutoStartManager and calls runKeepAliveStep. Both steps receive the
 * same flag and the four states in the order A, B, C, D.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.keepalive.AutoStartManager;
import com.belsaren.android.footprint.utils.PermissionManager;

import kotlin.jvm.functions.Function0;

public final class SecondGuidePageAction implements Function0 {
    public final int kind;
    public final boolean flag;
    /**
     * Its type must agree with kind; a mismatch fails with ClassCastException only when invoke
     * runs.
     */
    public final Object target;
    public final MutableState stateA;
    public final MutableState stateB;
    public final MutableState stateC;
    public final MutableState stateD;

    public SecondGuidePageAction(boolean flag, Object target, MutableState stateA,
                                 MutableState stateB, MutableState stateC,
                                 MutableState stateD, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.target = target;
        this.stateA = stateA;
        this.stateB = stateB;
        this.stateC = stateC;
        this.stateD = stateD;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GuideScreenKt$SecondGuidePage$1.runLocationStep(this.flag, (PermissionManager) this.target,
                        this.stateA, this.stateB, this.stateC, this.stateD);
            default:
                return GuideScreenKt$SecondGuidePage$1.runKeepAliveStep(this.flag, (AutoStartManager) this.target,
                        this.stateA, this.stateB, this.stateC, this.stateD);
        }
    }
}
