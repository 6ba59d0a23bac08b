/*
 * Function0 that binds a Context to one of four handlers chosen by kind and returns that handler's
 * result: 0 menuActionFirst, 1 exportDatabase, 2 menuActionSecond, any other value
 * menuActionThird.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class AboutLinkAction implements Function0 {
    public final int kind;
    public final Context context;

    public AboutLinkAction(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            // Any kind outside 0 to 2, negatives included, falls through to menuActionThird.
            default: {
                return AboutScreenKt$AboutScreen$2$1$1$3.menuActionThird(this.context);
            }
            case 1: {
                return AboutScreenKt$AboutScreen$2$1$1$3.exportDatabase(this.context);
            }
            case 0: {
                return AboutScreenKt$AboutScreen$2$1$1$3.menuActionFirst(this.context);
            }
            case 2: {
                return AboutScreenKt$AboutScreen$2$1$1$3.menuActionSecond(this.context);
            }
        }
    }
}
