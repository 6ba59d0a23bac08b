/*
 * Adapts a one-argument field callback to the screen's change handlers. Kinds 0, 1 and 2 cast the
 * value to String and forward it with the shared state to the host, path or user handler. Any
 * other kind unboxes a Boolean for the enabled handler. Whatever the handler returns is returned
 * as is.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function1;

public final class WebDavBackupFieldListener implements Function1 {
    public final int kind;
    public final MutableState state;

    public WebDavBackupFieldListener(MutableState mutableState, int kind) {
        this.kind = kind;
        this.state = mutableState;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                return WebDavBackupScreenKt$WebDavBackupScreen$3$1$1.onHostChange(this.state, (String) value);
            case 1:
                return WebDavBackupScreenKt$WebDavBackupScreen$3$1$1.onPathChange(this.state, (String) value);
            case 2:
                return WebDavBackupScreenKt$WebDavBackupScreen$3$1$1.onUserChange(this.state, (String) value);
            default:
                // A null value throws NullPointerException on unboxing, and a non-Boolean value
                // throws ClassCastException.
                boolean booleanValue = ((Boolean) value).booleanValue();
                return WebDavBackupScreenKt$WebDavBackupScreen$3$1$2.onEnabledChange(this.state, booleanValue);
        }
    }
}
