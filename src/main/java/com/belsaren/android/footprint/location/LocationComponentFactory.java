/*
 * Supplies the components a LocationManager2 uses, chosen by the kind fixed at construction; each
 * branch either reads the owner's context or calls back into the owner.
 */
package com.belsaren.android.footprint.location;

import com.belsaren.android.footprint.ble.BleTrackClient;
import com.belsaren.android.footprint.ble.BleTrackServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LocationComponentFactory implements Function0 {
    public final LocationManager2 owner;
    public final int kind;

    public LocationComponentFactory(LocationManager2 locationManager2, int kind) {
        this.kind = kind;
        owner = locationManager2;
    }

    @Override
    public final Object invoke() {
        // Kinds 1, 4 and 5 fetch instances through Companion.getInstance. Kinds 6 and 7 and the
        // default build a new object on every call, and kind 0 reads the owner's BLE collector
        // holder.
        switch (kind) {
            case 0:
                LocationManager2 manager = owner;
                return manager.getBleCollector().getValue();
            case 1:
                return FootprintTencentLocationManager.Companion.getInstance(owner.context);
            case 2:
                // Kinds 2 and 3 are actions, not factories: each asks the owner to retry GPS with
                // its own tag and returns Unit.
                owner.retryGpsIfStale("FA-ACK");
                return Unit.INSTANCE;
            case 3:
                owner.retryGpsIfStale("FB-ACK");
                return Unit.INSTANCE;
            case 4:
                return SystemLocationManager.Companion.getInstance(owner.context);
            case 5:
                return LocationDataRecorder.Companion.getInstance(owner.context);
            case 6:
                return new GpsOffsetFilter(owner.context);
            case 7:
                return new BleTrackServer(owner.context);
            default:
                return new BleTrackClient(owner.context);
        }
    }
}
