/*
 * Turns a one-argument callback that receives an access token into a call to the Baidu screen's
 * token helper, forwarding eight captured values plus the token. The helper takes the activity
 * first, while the constructor takes it sixth, so keep the two orders straight when either side
 * changes.
 */
package com.belsaren.android.footprint;

import androidx.compose.runtime.MutableState;

import app.prefs.a_2;

import i4.A_2;

import kotlin.jvm.functions.Function1;

public final class BaiduBackupStringLambda implements Function1 {
    public final BaiduBackupActivity activity;
    public final a_2 model;
    public final MutableState nameState;
    public final MutableState pathState;
    public final MutableState sizeState;
    public final A_2 client;
    public final MutableState statusState;
    public final MutableState progressState;

    public BaiduBackupStringLambda(
        a_2 model,
        MutableState nameState,
        MutableState pathState,
        MutableState sizeState,
        A_2 client,
        BaiduBackupActivity activity,
        MutableState statusState,
        MutableState progressState
    ) {
        this.activity = activity;
        this.model = model;
        this.nameState = nameState;
        this.pathState = pathState;
        this.sizeState = sizeState;
        this.client = client;
        this.statusState = statusState;
        this.progressState = progressState;
    }

    @Override
    public final Object invoke(Object accessToken) {
        // The argument must be a String or null; any other type throws ClassCastException before
        // the helper runs.
        String token = (String) accessToken;
        return BaiduBackupActivity$onCreate$1.onTokenReceived(
            activity,
            model,
            nameState,
            pathState,
            sizeState,
            client,
            statusState,
            progressState,
            token
        );
    }
}
