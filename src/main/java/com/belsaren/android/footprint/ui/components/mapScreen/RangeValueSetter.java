/*
 * Writes pairs of values into the map screen state, with the mode deciding which values. Mode 0
 * sets a time range through setters, mode 1 moves the map centre, and any other mode stores the
 * range values directly into their state holders.
 */
package com.belsaren.android.footprint.ui.components.mapScreen;

import androidx.compose.runtime.MutableState;

import app.mapscreen.MapScreenState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class RangeValueSetter implements Function2 {
    public final int mode;
    public final MapScreenState viewModel;

    public RangeValueSetter(MapScreenState viewModel, int mode) {
        this.mode = mode;
        this.viewModel = viewModel;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.mode) {
            case 0: {
                // Unboxing to long means a null start or end throws here. The default branch
                // stores the boxed values instead, so it accepts nulls.
                long start = (Long) obj;
                long end = (Long) obj2;
                MapScreenState mapScreenState = this.viewModel;
                mapScreenState.setRangeStart(start);
                mapScreenState.setRangeEnd(end);
                return Unit.INSTANCE;
            }
            case 1: {
                Double lat = (Double) obj;
                Double lon = (Double) obj2;
                MapScreenState mapScreenState = this.viewModel;
                // Any earlier error and status messages are cleared before the new centre is
                // stored.
                mapScreenState.errorMessage.setValue(null);
                mapScreenState.statusMessage.setValue(null);
                mapScreenState.centerLat.setValue(lat);
                mapScreenState.centerLon.setValue(lon);
                MutableState frameCount = mapScreenState.frameCount;
                // The counter is read and increased by one, for example from 4 to 5, so anything
                // watching frameCount sees a change even when the same coordinates are set again.
                frameCount.setValue(Integer.valueOf(((Number) frameCount.getValue()).intValue() + 1));
                return Unit.INSTANCE;
            }
            default: {
                Long start = (Long) obj;
                Long end = (Long) obj2;
                MapScreenState mapScreenState = this.viewModel;
                mapScreenState.rangeStart.setValue(start);
                mapScreenState.rangeEnd.setValue(end);
                return Unit.INSTANCE;
            }
        }
    }
}
