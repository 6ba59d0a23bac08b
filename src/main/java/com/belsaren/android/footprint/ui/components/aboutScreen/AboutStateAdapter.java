/*
 * Function3 that casts its arguments to Boolean, Boolean and String and returns what
 * AboutScreenKt$AboutScreen$1$1.ignoreResult gives for them.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen;

import kotlin.jvm.functions.Function3;

public final class AboutStateAdapter implements Function3 {
    @Override
    public final Object invoke(Object p0, Object p1, Object p2) {
        final Boolean b = (Boolean)p0;
        final Boolean b2 = (Boolean)p1;
        return AboutScreenKt$AboutScreen$1$1.ignoreResult(b, b2, (String)p2);
    }
}
