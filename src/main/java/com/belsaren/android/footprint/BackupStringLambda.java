/*
 * Adapts a three-string Kotlin callback to the reload helper of one of two WebDav screens, passing
 * along four values captured at construction. invoke casts the three arguments to String and, by
 * index, casts the stored BaseActivity to the screen type that helper expects. If index and
 * activity disagree, the call throws ClassCastException.
 */
package com.belsaren.android.footprint;

import androidx.compose.runtime.MutableState;

import i4.A_2;

import kotlin.jvm.functions.Function3;

// 0: CustomWebDavBackupActivity, any other index: WebDavBackupActivity.
public final class BackupStringLambda implements Function3 {
    public final int index;
    public final A_2 client;
    /**
     * Held as the shared base type so one field serves both screens. The concrete type is checked
     * only by the cast in the chosen branch.
     */
    public final BaseActivity activity;
    public final MutableState nameState;
    public final MutableState pathState;

    public BackupStringLambda(
        A_2 client,
        BaseActivity activity,
        MutableState nameState,
        MutableState pathState,
        int index
    ) {
        this.index = index;
        this.client = client;
        this.activity = activity;
        this.nameState = nameState;
        this.pathState = pathState;
    }

    @Override
    public final Object invoke(Object param1, Object param2, Object param3) {
        // The three arguments are forwarded in the order they arrive, after the client, the
        // activity and the two states.
        switch (index) {
            case 0:
                return invokeCustomWebDavBackupActivity((String) param1, (String) param2, (String) param3);
            default:
                return invokeWebDavBackupActivity((String) param1, (String) param2, (String) param3);
        }
    }

    private Object invokeCustomWebDavBackupActivity(String url, String account, String password) {
        return CustomWebDavBackupActivity$onCreate$1.reloadBackupFiles(
            client,
            (CustomWebDavBackupActivity) activity,
            nameState,
            pathState,
            url,
            account,
            password
        );
    }

    private Object invokeWebDavBackupActivity(String url, String account, String password) {
        return WebDavBackupActivity$onCreate$1.onLoadRequested(
            client,
            (WebDavBackupActivity) activity,
            nameState,
            pathState,
            url,
            account,
            password
        );
    }
}
