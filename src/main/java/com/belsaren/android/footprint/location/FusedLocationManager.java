/*
 * Holds the Play services location client and a logger for keep-alive tracking, and removes the
 * keep-alive callback on request. The client and the LocalLogManager sit behind lazy holders fed
 * by FusedLocationFactory kinds 0 and 1. keepAliveCallback is the shared state that stopKeepAlive
 * checks and clears.
 */
package com.belsaren.android.footprint.location;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.belsaren.android.footprint.Manager.LocalLogManager;

import flow.AccuracyFilter;
import flow.StateFlowFactory;

import helpers.ComposeRememberHelper;

import lazy.Lazy;

import lazyutil.LazyKt;

/**
 * Fused Location Provider 管理器，用于保活模式下的定位
 */
public final class FusedLocationManager {

    public static volatile FusedLocationManager instance;
    public static final FusedLocationManager$Companion Companion = new FusedLocationManager$Companion(null);
    public final Context context;
    /**
     * Its value may be null when GMS is unavailable; stopKeepAlive casts it to
     * FusedLocationProviderClient and checks it before use.
     */
    public final Lazy locationClient;
    public final Lazy manager;
    public final AccuracyFilter keepAliveSpeed;
    /**
     * stopKeepAlive resets this to null, so a second call does nothing.
     */
    public FusedLocationManager$startKeepAliveMode$1 keepAliveCallback;

    public FusedLocationManager(Context context) {
        this.context = context;
        this.locationClient = LazyKt.lazy(new FusedLocationFactory(this, 0));
        this.manager = LazyKt.lazy(new FusedLocationFactory(this, 1));
        StateFlowFactory.create(Boolean.FALSE);
        this.keepAliveSpeed = StateFlowFactory.create(Float.valueOf(0.0f));
    }

    public final LocalLogManager getManager() {
        return (LocalLogManager) this.manager.getValue();
    }

    /**
     * 停止保活模式
     */
    public final void stopKeepAlive() {
        try {
            FusedLocationManager$startKeepAliveMode$1 callback = this.keepAliveCallback;
            if (callback != null) {
                FusedLocationProviderClient client = (FusedLocationProviderClient) this.locationClient.getValue();
                if (client != null) {
                    client.removeLocationUpdates(callback);
                }
                // Cleared even when the client is null, so the callback reference is dropped
                // either way.
                this.keepAliveCallback = null;
                getManager().writeLogAsync("FA: SIL-ok");
            }
        } catch (Exception e) {
            LocalLogManager manager = getManager();
            ComposeRememberHelper.logMessage("FA: SIL-ERR ", e.getMessage(), manager);
        }
    }
}
