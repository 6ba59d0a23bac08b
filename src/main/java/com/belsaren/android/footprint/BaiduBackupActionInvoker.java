/*
 * Routes a no-argument callback on the Baidu backup screen to one of two static helpers on the
 * same activity, chosen by an index fixed at construction.
 */
package com.belsaren.android.footprint;

import kotlin.jvm.functions.Function0;

public final class BaiduBackupActionInvoker implements Function0 {
    public final int index;
    public final BaiduBackupActivity activity;

    public BaiduBackupActionInvoker(BaiduBackupActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Only 0 picks the first helper; every other value, negative ones included, runs the login
        // helper.
        switch (index) {
            case 0:
                return invokeFinishActivity();
            default:
                return invokeLaunchLogin();
        }
    }

    private Object invokeFinishActivity() {
        return BaiduBackupActivity$onCreate$1.finishActivity(activity);
    }

    private Object invokeLaunchLogin() {
        return BaiduBackupActivity$onCreate$1.launchLogin(activity);
    }
}
