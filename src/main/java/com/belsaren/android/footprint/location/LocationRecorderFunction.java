/*
 * Maps one record to a single value, with the accessor chosen by the kind fixed at construction.
 * Kinds 0 to 7 expect an android Location and delegate to the static getters on
 * LocationDataRecorder$getLocationsDaily$2. Kinds 8 and above expect a StepDataRealmModel and
 * delegate to LocationDataRecorder$saveAllLocation$1.
 */
package com.belsaren.android.footprint.location;

import android.location.Location;

import com.belsaren.android.footprint.model.StepDataRealmModel;

import kotlin.jvm.functions.Function1;

public final class LocationRecorderFunction implements Function1 {
    public final int kind;

    public LocationRecorderFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is cast without a check, so passing a StepDataRealmModel to kinds 0 to 7,
        // or a Location to kinds 8 and above, throws ClassCastException.
        switch (kind) {
            case 0:
                return LocationDataRecorder$getLocationsDaily$2.getTimeSecondsValue((Location) obj);
            case 1:
                return LocationDataRecorder$getLocationsDaily$2.getLatitude((Location) obj);
            case 2:
                return LocationDataRecorder$getLocationsDaily$2.getLongitude((Location) obj);
            case 3:
                return LocationDataRecorder$getLocationsDaily$2.getAccuracyValue((Location) obj);
            case 4:
                return LocationDataRecorder$getLocationsDaily$2.getTimeSeconds((Location) obj);
            case 5:
                return LocationDataRecorder$getLocationsDaily$2.getLatitudeValue((Location) obj);
            case 6:
                return LocationDataRecorder$getLocationsDaily$2.getLongitudeValue((Location) obj);
            case 7:
                return LocationDataRecorder$getLocationsDaily$2.getAccuracy((Location) obj);
            case 8:
                return LocationDataRecorder$saveAllLocation$1.getDataTimeOf((StepDataRealmModel) obj);
            case 9:
                return LocationDataRecorder$saveAllLocation$1.getLatitudeOf((StepDataRealmModel) obj);
            case 10:
                return LocationDataRecorder$saveAllLocation$1.getLongitudeOf((StepDataRealmModel) obj);
            // Every kind not listed, such as 11, 12 or any negative value, lands here.
            default:
                return LocationDataRecorder$saveAllLocation$1.getHAccuracyOf((StepDataRealmModel) obj);
        }
    }
}
