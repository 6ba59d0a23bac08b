/*
 * Selects one of four actions by kind and casts the two stored objects to the types that action
 * needs. The actions are a keep-alive attempt with an AutoStartManager, a location-permission
 * request with a PermissionManager, a dismiss-and-confirm over two MutableState holders, or a
 * clipboard copy using a ClipboardManager and a Context.
 */
package com.belsaren.android.footprint.ui.components.guideScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.platform.ClipboardManager;

import com.belsaren.android.footprint.keepalive.AutoStartManager;
import com.belsaren.android.footprint.utils.PermissionManager;

import kotlin.jvm.functions.Function0;

public final class ClipboardOrKeepAliveAction implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ClipboardOrKeepAliveAction(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return GuideScreenKt$SecondGuidePage$1.tryKeepAlive((AutoStartManager) this.first, (MutableState) this.second);
            case 1:
                return GuideScreenKt$SecondGuidePage$1.requestLocationPermission((PermissionManager) this.first, (MutableState) this.second);
            case 2:
                // Argument order is reversed here: second is passed before first.
                return GuideScreenKt$SecondGuidePage$1.dismissAndConfirm((MutableState) this.second, (MutableState) this.first);
            default:
                return NewFeatureDialogKt$NewFeatureDialog$3$1.copyWechatAccount((ClipboardManager) this.first, (Context) this.second);
        }
    }

    /**
     * Shortcut constructor fixed to kind 2. Its parameters come in the same order in which
     * dismissAndConfirm receives them.
     */
    public ClipboardOrKeepAliveAction(MutableState second, MutableState first) {
        this.kind = 2;
        this.second = second;
        this.first = first;
    }
}
