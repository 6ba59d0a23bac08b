/*
 * Wraps two account-refresh helpers of the Baidu backup screen as no-argument functions, both fed
 * the same eight values captured at construction: model, client, the activity and five Compose
 * states. invoke picks the helper by index and forwards the values in constructor order. A change
 * to either helper's parameter list must be mirrored in its branch here.
 */
package com.belsaren.android.footprint;

import androidx.compose.runtime.MutableState;

import app.prefs.a_2;

import i4.A_2;

import kotlin.jvm.functions.Function0;

public final class BaiduBackupLambda implements Function0 {
    public final int index;
    public final a_2 model;
    /**
     * The five MutableState fields are handed on as they are. This class never reads or writes
     * them, so any change they see comes from the helpers.
     */
    public final MutableState nameState;
    public final MutableState pathState;
    public final MutableState sizeState;
    public final A_2 client;
    public final BaiduBackupActivity activity;
    public final MutableState statusState;
    public final MutableState progressState;

    public BaiduBackupLambda(
        a_2 model,
        MutableState nameState,
        MutableState pathState,
        MutableState sizeState,
        A_2 client,
        BaiduBackupActivity activity,
        MutableState statusState,
        MutableState progressState,
        int index
    ) {
        this.index = index;
        this.model = model;
        this.nameState = nameState;
        this.pathState = pathState;
        this.sizeState = sizeState;
        this.client = client;
        this.activity = activity;
        this.statusState = statusState;
        this.progressState = progressState;
    }

    @Override
    public final Object invoke() {
        // 0 runs the start-up refresh; any other index runs the post-login one.
        switch (index) {
            case 0:
                return invokeRefreshAccountOnStart();
            default:
                return invokeRefreshAccountAfterLogin();
        }
    }

    private Object invokeRefreshAccountOnStart() {
        return BaiduBackupActivity$onCreate$1.refreshAccountOnStart(
            model,
            nameState,
            pathState,
            sizeState,
            client,
            activity,
            statusState,
            progressState
        );
    }

    private Object invokeRefreshAccountAfterLogin() {
        return BaiduBackupActivity$onCreate$1.refreshAccountAfterLogin(
            model,
            nameState,
            pathState,
            sizeState,
            client,
            activity,
            statusState,
            progressState
        );
    }
}
