/*
 * Adapts the log list's key function to Function2, turning a list index and a line's text into the
 * item key that lineKey returns.
 */
package com.belsaren.android.footprint.ui.components.logViewer;

import kotlin.jvm.functions.Function2;

public final class LogContentAreaLambda implements Function2 {
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object index, Object line) {
        return LogViewerScreenKt$LogContentArea$1.lineKey((Integer) index, (String) line);
    }
}
