/*
 * Restarts one of two composables with arguments captured at construction, acting as a Function2
 * of a Composer and an Integer. The first constructor sets kind 0 and, on invoke, calls
 * CrashActivity.functionCard. The second sets kind 1 and calls
 * RunningRecordSheetKt.summaryStatCard. The owner and content fields change type with kind, so
 * invoke casts them to match.
 */
package com.belsaren.android.footprint.crash;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;

import com.belsaren.android.footprint.ui.components.runningMode.RunningRecordSheetKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class CrashContentRenderer implements Function2 {
    public final int kind;
    /**
     * Holds the Function0 action for kind 0 or the Modifier for kind 1.
     */
    public final Object content;
    public final int flags;
    /**
     * Holds the CrashActivity for kind 0 or the third String argument for kind 1.
     */
    public final Object owner;
    public final String summaryStatCard;
    public final String summaryStatCard2;
    /**
     * Forwarded unchanged as the long argument of either callee.
     */
    public final long timeoutMillis;

    public CrashContentRenderer(CrashActivity crashActivity, String str, String str2, long j, Function0 function0, int i) {
        this.kind = 0;
        this.owner = crashActivity;
        this.summaryStatCard = str;
        this.summaryStatCard2 = str2;
        this.timeoutMillis = j;
        this.content = function0;
        this.flags = i;
    }

    public CrashContentRenderer(String str, String str2, String str3, long j, Modifier modifier, int i) {
        this.kind = 1;
        this.summaryStatCard = str;
        this.summaryStatCard2 = str2;
        this.owner = str3;
        this.timeoutMillis = j;
        this.content = modifier;
        this.flags = i;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                // The second argument must be an Integer; the following line only checks that, and
                // a null there would throw before rendering.
                Composer composer = (Composer) obj;
                ((Integer) obj2).getClass();
                int i = CrashActivity.initMarker;
                // Sets bit 0 of the stored changed flags, lets
                // RecomposeScopeImplKt.updateChangedFlags adjust them, and passes the result as
                // the callee's changed-flags argument.
                int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
                String str = this.summaryStatCard;
                long j = this.timeoutMillis;
                ((CrashActivity) this.owner).functionCard(str, this.summaryStatCard2, j, (Function0) this.content, composer, updateChangedFlags);
                return Unit.INSTANCE;
            default:
                Composer composer2 = (Composer) obj;
                ((Integer) obj2).getClass();
                // Same flag handling as kind 0; owner is passed as the third string and content as
                // the Modifier.
                RunningRecordSheetKt.summaryStatCard(this.summaryStatCard, this.summaryStatCard2, (String) this.owner, this.timeoutMillis, (Modifier) this.content, composer2, RecomposeScopeImplKt.updateChangedFlags(this.flags | 1));
                return Unit.INSTANCE;
        }
    }
}
