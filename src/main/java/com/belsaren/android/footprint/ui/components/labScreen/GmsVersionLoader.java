/*
 * Gathers four unrelated deferred actions behind one Function0. It reuses the context,
 * availableState, primaryArg and secondaryArg fields with a different meaning in each mode. Modes
 * 0 and 1 forward to the primary and secondary actions of the status bar monitor settings. Mode 2
 * loads GMS availability, the GMS version name and the matching location preference into three
 * states. The default branch removes a trusted SSID from a list. The four-argument constructors
 * fix modes 2 and 3, and the five-argument one takes its mode from the caller.
 */
package com.belsaren.android.footprint.ui.components.labScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import app.browser.GmsAvailability;
import app.prefs.PrefsStore;
import properties.PropertyReference;
import com.belsaren.android.footprint.location.LocationManager2;

public final class GmsVersionLoader implements Function0 {

    public final int mode;
    public final Context context;
    public final MutableState availableState;
    /**
     * A MutableState in modes 0 to 2, where mode 2 writes the version name into it; the SSID List
     * in the default branch.
     */
    public final Object primaryArg;
    /**
     * A MutableState in modes 0 to 2, where mode 2 writes the location preference into it; the
     * SSID string in the default branch.
     */
    public final Object secondaryArg;

    public GmsVersionLoader(Context context, MutableState availableState, MutableState versionState, MutableState prefState) {
        this.mode = 2;
        this.context = context;
        this.availableState = availableState;
        this.primaryArg = versionState;
        this.secondaryArg = prefState;
    }

    public GmsVersionLoader(MutableState availableState, Context context, MutableState primaryArg, MutableState secondaryArg, int mode) {
        this.mode = mode;
        this.availableState = availableState;
        this.context = context;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
    }

    public GmsVersionLoader(List ssids, String ssid, Context context, MutableState availableState) {
        this.mode = 3;
        this.primaryArg = ssids;
        this.secondaryArg = ssid;
        this.context = context;
        this.availableState = availableState;
    }

    public Object invoke() {
        Context context;
        MutableState state;
        String versionName;
        switch(this.mode) {
            case 0:
                context = this.context;
                state = this.availableState;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$6.onPrimaryAction(context, state, (MutableState)this.primaryArg, (MutableState)this.secondaryArg);
            case 1:
                context = this.context;
                state = this.availableState;
                return StatusBarMonitorSettingsScreenKt$StatusBarMonitorSettingsScreen$4$1$6.onSecondaryAction(context, state, (MutableState)this.primaryArg, (MutableState)this.secondaryArg);
            case 2:
                context = this.context;
                // Availability is written first because the refresh check below reads it back from
                // availableState.
                Boolean available = GmsAvailability.isAvailable(context);
                this.availableState.setValue(available);

                try {
                    // Looks up the com.google.android.gms package with no flags. A null
                    // versionName becomes a fixed placeholder, and any exception, such as the
                    // package being absent, gives an empty string. The version state therefore
                    // never receives null.
                    versionName = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
                    if (versionName == null) {
                        versionName = "未知";
                    }
                } catch (Exception exception) {
                    versionName = "";
                }

                ((MutableState)this.primaryArg).setValue(versionName);
                PrefsStore sharedInstance = PrefsStore.Companion.getSharedInstance();
                // The preference is read through its Kotlin delegate, using the fourth entry of
                // the delegated property table as the property reference.
                PropertyReference property = PrefsStore.delegatedProperties[3];
                Boolean enabled = (Boolean)sharedInstance.gmsLocationDelegate.getValue(sharedInstance, property);
                MutableState prefState = (MutableState)this.secondaryArg;
                // The preference is stored before the check, so the condition reads both values
                // from the states just written.
                prefState.setValue(enabled);
                // Only touch the location provider when GMS is present and the preference is on
                if ((Boolean)this.availableState.getValue() && (Boolean)prefState.getValue()) {
                    LocationManager2.Companion.getInstance(context).refreshLocationProvider();
                }

                return Unit.INSTANCE;
            default:
                // Every mode other than 0, 1 and 2 ends here and casts primaryArg and secondaryArg
                // back to the list and the SSID.
                return WifiAutoGpsScreenKt$WifiAutoGpsScreen$3$1$1$3$1.removeTrustedSsid((List)this.primaryArg, (String)this.secondaryArg, this.context, this.availableState);
        }
    }
}
