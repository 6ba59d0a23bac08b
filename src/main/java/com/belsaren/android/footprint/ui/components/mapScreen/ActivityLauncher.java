/*
 * Turns a fixed integer mode into a no-argument Kotlin callback that opens one screen from the
 * given Context when invoked. The mode is set once at construction and read on every invoke, so
 * one instance always opens the same destination. Modes 0 to 6 each pick a specific screen or
 * settings page, and every other value falls through to the location mode screen. Each branch
 * returns Unit.INSTANCE, which is what a Kotlin () -> Unit caller expects back.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belsaren.android.footprint.LabActivity;
import com.belsaren.android.footprint.LocationModeActivity;
import com.belsaren.android.footprint.NightLowPowerModeActivity;
import com.belsaren.android.footprint.SettingsActivity;
import com.belsaren.android.footprint.TrackOverviewActivity;
import com.belsaren.android.footprint.WifiAutoGpsActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.browser.PermissionSettingsKt;

public final class ActivityLauncher implements Function0 {
    public final int mode;
    public final Context context;

    public ActivityLauncher(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Any mode outside 0 to 6, including negative values, reaches the default branch rather
        // than failing.
        switch (this.mode) {
            case 0: {
                Context context = this.context;
                context.startActivity(new Intent(context, SettingsActivity.class));
                return Unit.INSTANCE;
            }
            case 1: {
                Context context = this.context;
                context.startActivity(new Intent(context, TrackOverviewActivity.class));
                return Unit.INSTANCE;
            }
            case 2: {
                Context context = this.context;
                // The lab screen is opened with a target_screen extra of ble_share, so the
                // receiving activity can choose which part to show; the key and value must match
                // what that activity reads.
                Intent intent = new Intent(context, LabActivity.class);
                intent.putExtra("target_screen", "ble_share");
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 3: {
                Context context = this.context;
                // Uses the platform's application details settings action; the data URI built from
                // the package scheme and this app's package name, such as package:<name>, selects
                // this app's own page.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                context.startActivity(intent);
                return Unit.INSTANCE;
            }
            case 4:
                // Mode 4 leaves the choice of settings page to the openSettings helper instead of
                // building an Intent here.
                PermissionSettingsKt.openSettings(this.context);
                return Unit.INSTANCE;
            case 5: {
                Context context = this.context;
                context.startActivity(new Intent(context, NightLowPowerModeActivity.class));
                return Unit.INSTANCE;
            }
            case 6: {
                Context context = this.context;
                context.startActivity(new Intent(context, WifiAutoGpsActivity.class));
                return Unit.INSTANCE;
            }
            default: {
                Context context = this.context;
                context.startActivity(new Intent(context, LocationModeActivity.class));
                return Unit.INSTANCE;
            }
        }
    }
}
