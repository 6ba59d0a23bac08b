/*
 * Routes the data backup screen's no-argument callbacks to five static helpers on the same
 * activity, chosen by an index fixed at construction. The helpers are named for closing and for
 * the Baidu, WebDav, custom WebDav and local backup targets.
 */
package com.belsaren.android.footprint;

import kotlin.jvm.functions.Function0;

public final class DataBackupActionInvoker implements Function0 {
    public final int index;
    public final DataBackupActivity activity;

    public DataBackupActionInvoker(DataBackupActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // Indices 0 to 3 are matched exactly. Every other value, such as 4 or -1, falls through to
        // the local backup helper and runs it without error.
        switch (index) {
            case 0:
                return invokeFinishActivity();
            case 1:
                return invokeOpenBaiduBackup();
            case 2:
                return invokeOpenWebDavBackup();
            case 3:
                return invokeOpenCustomWebDavBackup();
            default:
                return invokeOpenLocalBackup();
        }
    }

    private Object invokeFinishActivity() {
        return DataBackupActivity$onCreate$1.finishActivity(activity);
    }

    private Object invokeOpenBaiduBackup() {
        return DataBackupActivity$onCreate$1.openBaiduBackup(activity);
    }

    private Object invokeOpenWebDavBackup() {
        return DataBackupActivity$onCreate$1.openWebDavBackup(activity);
    }

    private Object invokeOpenCustomWebDavBackup() {
        return DataBackupActivity$onCreate$1.openCustomWebDavBackup(activity);
    }

    private Object invokeOpenLocalBackup() {
        return DataBackupActivity$onCreate$1.openLocalBackup(activity);
    }
}
