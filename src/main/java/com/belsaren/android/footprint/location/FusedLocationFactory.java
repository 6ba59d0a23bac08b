/*
 * Produces the values behind a FusedLocationManager's lazy holders, chosen by the kind fixed at
 * construction: kind 0 builds the Play services location client, and any other kind fetches
 * LocalLogManager through its Companion. FusedLocationManager feeds kind 0 into its locationClient
 * holder and kind 1 into its manager holder, and every branch reads the owner's context.
 */
package com.belsaren.android.footprint.location;

import android.content.Context;

import com.belsaren.android.footprint.Manager.LocalLogManager;

import app.browser.GmsAvailability;

import gmsapi.ApiDefinition;
import gmsapi.ApiOptionsDefaults;
import gmsapi.ClientSettings;
import gmsapi.EmptyApiOptions;

import gmscommon.GmsVersion;

import gmslocation.GmsLocationClient;

import kotlin.jvm.functions.Function0;

public final class FusedLocationFactory implements Function0 {
    public final int kind;
    public final FusedLocationManager owner;

    public FusedLocationFactory(FusedLocationManager fusedLocationManager, int kind) {
        this.kind = kind;
        owner = fusedLocationManager;
    }

    @Override
    public final Object invoke() {
        FusedLocationManager fusedLocationManager = owner;
        switch (kind) {
            case 0:
                GmsLocationClient client;
                // Without GMS no client is built: a message goes to the owner's log and null is
                // returned, so every reader of locationClient must check for null. getManager here
                // resolves the owner's kind 1 holder, so this path can also create the logger.
                if (GmsAvailability.isAvailable(fusedLocationManager.context)) {
                    Context context = fusedLocationManager.context;
                    int versionCode = GmsVersion.VERSION_CODE;
                    EmptyApiOptions options = ApiOptionsDefaults.EMPTY;
                    ClientSettings settings = ClientSettings.DEFAULT;
                    ApiDefinition api = GmsLocationClient.API;
                    // The second constructor argument is null, and the options and settings are
                    // the library defaults.
                    client = new GmsLocationClient(context, null, api, options, settings);
                } else {
                    fusedLocationManager.getManager().writeLogAsync("FusedLocationManager: GMS 不可用，跳过 FusedLocationProviderClient 初始化");
                    client = null;
                }
                return client;
            default:
                return LocalLogManager.Companion.getInstance(fusedLocationManager.context);
        }
    }
}
