package com.belsaren.android.footprint.crash;

import android.content.Context;
import android.content.Intent;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.location.LocationManager2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.browser.BrowserLauncher;
import app.prefs.PrefsStore;

/**
 * The type of context and value depends on kind. Each cast below holds only when the constructor
 * matched that kind. Kinds 0 and 1 are the crash screen's share and ICP-link actions, kind 5 the
 * location-mode screen's "normal" card. (The decompiled class also held R8-merged lambdas of
 * kotlinx.serialization, Realm and the wheel picker under other kinds; no app code constructs
 * those, so they are not kept here.)
 */
public final class CrashActionRunner implements Function0 {
    public final int kind;
    public final Object context;
    public final Object value;

    public CrashActionRunner(int kind, Object context, Object value) {
        this.kind = kind;
        this.context = context;
        this.value = value;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", "FootPrint Crash Log:\n\n" + (String) this.value);
                intent.setType("text/plain");
                // The text is passed to startActivity through the chooser, not directly.
                Intent createChooser = Intent.createChooser(intent, "分享崩溃日志");
                ((Context) this.context).startActivity(createChooser);
                return Unit.INSTANCE;
            }
            case 1:
                ((MutableState) this.value).setValue(Boolean.FALSE);
                BrowserLauncher.INSTANCE.open((Context) this.context, "https://beian.miit.gov.cn", null);
                return Unit.INSTANCE;
            case 5:
                ((MutableState) this.value).setValue(0);
                PrefsStore.Companion.getSharedInstance().setRunningModel(0);
                ((LocationManager2) this.context).startLocationUpdates();
                return Unit.INSTANCE;
            default:
                throw new IllegalArgumentException("Unknown CrashActionRunner kind " + this.kind);
        }
    }
}
