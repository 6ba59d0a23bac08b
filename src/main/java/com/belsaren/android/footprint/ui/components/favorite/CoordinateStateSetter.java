/*
 * Stores a latitude and longitude pair into two Compose MutableState holders when called as a
 * two-argument Kotlin function. Both switch branches do the same writes, so the index value does
 * not change the result, and invoke returns Unit in every case.
 */
package com.belsaren.android.footprint.ui.components.favorite;

import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class CoordinateStateSetter implements Function2 {
    public final int index;
    public final MutableState latitudeState;
    public final MutableState longitudeState;

    public CoordinateStateSetter(MutableState latitudeState, MutableState longitudeState, int index) {
        this.index = index;
        this.latitudeState = latitudeState;
        this.longitudeState = longitudeState;
    }

    @Override
    public final Object invoke(Object lat, Object lng) {
        // Both arguments are unboxed as Double before either state is written. A null or
        // non-Double value therefore throws before anything changes. Latitude is written before
        // longitude.
        switch (this.index) {
            case 0: {
                double latitude = ((Double) lat).doubleValue();
                double longitude = ((Double) lng).doubleValue();
                this.latitudeState.setValue(Double.valueOf(latitude));
                this.longitudeState.setValue(Double.valueOf(longitude));
                return Unit.INSTANCE;
            }
            default: {
                double latitude = ((Double) lat).doubleValue();
                double longitude = ((Double) lng).doubleValue();
                this.latitudeState.setValue(Double.valueOf(latitude));
                this.longitudeState.setValue(Double.valueOf(longitude));
                return Unit.INSTANCE;
            }
        }
    }
}
