/*
 * Adapts a four-argument callback, three strings and a flag, to the settings helper of one of two
 * WebDav screens, chosen by index. The stored activity is cast to that screen's type in the
 * branch. Pairing index 0 with a WebDavBackupActivity, or any other index with a
 * CustomWebDavBackupActivity, throws ClassCastException.
 */
package com.belsaren.android.footprint;

import kotlin.jvm.functions.Function4;

// 0: CustomWebDavBackupActivity, any other index: WebDavBackupActivity.
public final class BaseActivityLambdaInvoker implements Function4 {
    public final int index;
    public final BaseActivity activity;

    public BaseActivityLambdaInvoker(BaseActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object param1, Object param2, Object param3, Object param4) {
        switch (index) {
            case 0:
                // The fourth argument is unboxed from Boolean, so a null there throws
                // NullPointerException, while the strings may be null.
                return invokeCustomWebDavConfig((String) param1, (String) param2, (String) param3, ((Boolean) param4).booleanValue());
            default:
                return invokeWebDavConfig((String) param1, (String) param2, (String) param3, ((Boolean) param4).booleanValue());
        }
    }

    private Object invokeCustomWebDavConfig(String url, String account, String password, boolean isHttps) {
        return CustomWebDavBackupActivity$onCreate$1.saveWebDavSettings(
            (CustomWebDavBackupActivity) activity,
            url,
            account,
            password,
            isHttps
        );
    }

    private Object invokeWebDavConfig(String url, String account, String password, boolean isHttps) {
        return WebDavBackupActivity$onCreate$1.onConfigChanged(
            (WebDavBackupActivity) activity,
            url,
            account,
            password,
            isHttps
        );
    }
}
