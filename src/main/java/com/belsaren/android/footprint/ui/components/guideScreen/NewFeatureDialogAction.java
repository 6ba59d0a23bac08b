/*
 * Dispatches by kind over one stored object. Kinds 0, 1 and 2 cast it to a Context and call one of
 * three open handlers of the new-feature dialog. Any other kind casts it to a MutableState and
 * calls clearFlag.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class NewFeatureDialogAction implements Function0 {
    public final int kind;
    /**
     * Its runtime type must match the kind, because the cast happens only when invoke runs.
     */
    public final Object state;

    public NewFeatureDialogAction(Object state, int kind) {
        this.kind = kind;
        this.state = state;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return NewFeatureDialogKt$NewFeatureDialog$3$1.openVipSubscription((Context) this.state);
            case 1:
                return NewFeatureDialogKt$NewFeatureDialog$3$1.openOfficialWebsite((Context) this.state);
            case 2:
                return NewFeatureDialogKt$NewFeatureDialog$3$1.openXiaohongshu((Context) this.state);
            default:
                return GuideScreenKt$SecondGuidePage$1.clearFlag((MutableState) this.state);
        }
    }
}
