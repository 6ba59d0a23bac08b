/*
 * A no-argument action with three behaviours chosen by mode, sharing three Object fields whose
 * types depend on the mode. Mode 0 hands a Function1 and two MutableStates to expandPanel. Mode 1
 * collapses the screen, turns running mode off on both the recorder and the location manager, and
 * zeroes two timestamps. Mode 2, set by the StepDataRealmModel constructor, and any other mode
 * open a system share chooser with a map link for the step's coordinates.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.location.LocationDataRecorder;
import com.belsaren.android.footprint.location.LocationManager2;
import com.belsaren.android.footprint.model.StepDataRealmModel;

import screenstate.MapScreenState;

import strings.BuilderHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class ShareLocationAction implements Function0 {
    public final int mode;
    public final Object $stepData;
    public final Object $context;
    public final Object $locationRecorder;

    /**
     * Always sets mode 2, so invoke takes the default branch with a step record, a Context and a
     * MutableState holding the label text.
     */
    public ShareLocationAction(final StepDataRealmModel stepDataRealmModel, final Context context,
            final MutableState mutableState) {
        this.mode = 2;
        this.$stepData = stepDataRealmModel;
        this.$context = context;
        this.$locationRecorder = mutableState;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                // $locationRecorder is passed before $context, so expandPanel receives the second
                // constructor's third argument and then its fourth.
                return MapContentViewKt$MapContentView$19$4.expandPanel(
                        (Function1) this.$stepData, (MutableState) this.$locationRecorder,
                        (MutableState) this.$context);
            case 1: {
                MapScreenState mapScreenState = (MapScreenState) this.$stepData;
                // Mode 1 runs in this order: collapse the expanded state, stop running mode on the
                // recorder and then the manager, then clear lastLoadTime and lastSyncTime to 0.
                mapScreenState.expanded.setValue(Boolean.FALSE);
                ((LocationDataRecorder) this.$locationRecorder).setRunningMode(false);
                ((LocationManager2) this.$context).setRunningMode(false);
                mapScreenState.lastLoadTime.setValue(0L);
                mapScreenState.lastSyncTime.setValue(0L);
                return Unit.INSTANCE;
            }
            default: {
                StepDataRealmModel stepData = (StepDataRealmModel) this.$stepData;
                double latitude = stepData.getLatitude();
                double longitude = stepData.getLongitude();
                String str = (String) ((MutableState) this.$locationRecorder).getValue();
                // An empty label falls back to a fixed default. A null value would throw
                // NullPointerException here, because length() is called on it directly.
                if (str.length() == 0) {
                    str = "我的位置";
                }
                // startWith receives the latitude, the link prefix and a comma, and then the
                // longitude, "&q=" and the label are appended. The label is Uri-encoded so spaces
                // and '&' cannot break the query: "My Place" becomes "My%20Place".
                String shareText = BuilderHelper.startWith(latitude, "http://maps.apple.com/?ll=", ",")
                        .append(longitude).append("&q=").append(Uri.encode(str)).toString();
                // A plain-text ACTION_SEND intent wrapped in a chooser lets the user pick any app
                // that accepts shared text.
                Intent intent3 = new Intent("android.intent.action.SEND");
                intent3.setType("text/plain");
                intent3.putExtra("android.intent.extra.TEXT", shareText);
                ((Context) this.$context).startActivity(Intent.createChooser(intent3, "分享位置"));
                return Unit.INSTANCE;
            }
        }
    }

    /**
     * Used for modes 0 and 1. The third argument goes to $locationRecorder and the fourth to
     * $context, so they must match what the mode casts them to: for mode 1, a LocationDataRecorder
     * and then a LocationManager2.
     */
    public ShareLocationAction(Object mapScreenState, int mode, Object locationDataRecorder, Object locationManager2) {
        this.mode = mode;
        this.$stepData = mapScreenState;
        this.$locationRecorder = locationDataRecorder;
        this.$context = locationManager2;
    }
}
