/*
 * Routes one stored Function0 through a handler chosen by kind. Kinds 0 to 5 pass the callback to
 * a named guide-page or dialog handler and return its result. Kind 6 invokes the callback only
 * when it is non-null. Any other kind invokes it unconditionally and returns Unit.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class GuideCallbackDispatcher implements Function0 {
    public final int kind;
    public final Function0 callback;

    public GuideCallbackDispatcher(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GuideScreenKt$FirstGuidePage$1.invokeNextClick(this.callback);
            case 1:
                return GuideScreenKt$PermissionGuideDialog$1.onConfirmClick(this.callback);
            case 2:
                return GuideScreenKt$PermissionGuideDialog$1.onDismissClick(this.callback);
            case 3:
                return GuideScreenKt$SecondGuidePage$1.invokeAction(this.callback);
            case 4:
                return GuideScreenKt$SecondGuidePage$1.invokeCallback(this.callback);
            case 5:
                return NewFeatureDialogKt$NewFeatureDialog$3$1.invokeCallback(this.callback);
            case 6:
                Function0 function = this.callback;
                if (function != null) function.invoke();
                return Unit.INSTANCE;
            // Unlike kind 6, there is no null check here, so a null callback throws
            // NullPointerException.
            default:
                this.callback.invoke();
                return Unit.INSTANCE;
        }
    }
}
