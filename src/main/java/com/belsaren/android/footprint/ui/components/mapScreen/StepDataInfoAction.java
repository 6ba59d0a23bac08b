/*
 * Holds one location (latitude, longitude and text) together with a Context and the map dialog
 * state. On invoke it forwards all five to one of four lambda helpers of the step-data info view
 * and returns the helper's result. Mode 0, 1 or 2 selects the matching helper, and 3 or above
 * selects the fourth.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import android.content.Context;

import androidx.compose.runtime.MutableState;

import kotlin.jvm.functions.Function0;

public final class StepDataInfoAction implements Function0 {
    // Selects which lambda body this instance runs
    public final int mode;
    public final String $locationText;
    /**
     * Latitude and longitude are passed through unchanged, with no range check here.
     */
    public final double $latitude;
    public final double $longitude;
    public final Context $context;
    public final MutableState $showMapDialog;

    /**
     * This five-argument form fixes the mode at 2, so invoke always reaches invoke$lambda$2.
     */
    public StepDataInfoAction(double d, double d2, String str, Context context, MutableState mutableState) {
        this.mode = 2;
        this.$locationText = str;
        this.$latitude = d;
        this.$longitude = d2;
        this.$context = context;
        this.$showMapDialog = mutableState;
    }

    /**
     * Same leading arguments plus an explicit mode. In both constructors the coordinates come
     * before the text.
     */
    public StepDataInfoAction(double d, double d2, String str, Context context, MutableState mutableState, int i) {
        this.mode = i;
        this.$latitude = d;
        this.$longitude = d2;
        this.$locationText = str;
        this.$context = context;
        this.$showMapDialog = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return MapStepDataInfoViewKt$MapStepDataInfoView$7.invoke$lambda$0(this.$latitude, this.$longitude, this.$locationText, this.$context, this.$showMapDialog);
            case 1:
                return MapStepDataInfoViewKt$MapStepDataInfoView$7.invoke$lambda$1(this.$latitude, this.$longitude, this.$locationText, this.$context, this.$showMapDialog);
            case 2:
                return MapStepDataInfoViewKt$MapStepDataInfoView$7.invoke$lambda$2(this.$latitude, this.$longitude, this.$locationText, this.$context, this.$showMapDialog);
            default:
                return MapStepDataInfoViewKt$MapStepDataInfoView$7.invoke$lambda$3(this.$latitude, this.$longitude, this.$locationText, this.$context, this.$showMapDialog);
        }
    }
}
