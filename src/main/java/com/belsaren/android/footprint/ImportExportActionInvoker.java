/*
 * Routes the import/export screen's no-argument callbacks to four static helpers on the same
 * activity, picked by an index set once in the constructor. Each branch returns the helper's
 * result unchanged.
 */
package com.belsaren.android.footprint;

import kotlin.jvm.functions.Function0;

public final class ImportExportActionInvoker implements Function0 {
    public final int index;
    public final ImportExportActivity activity;

    public ImportExportActionInvoker(ImportExportActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // 0 to 2 are exact matches; 3 and any other value, negative ones included, reach the
        // dismiss helper.
        switch (index) {
            case 0:
                return invokeFinishActivity();
            case 1:
                return invokeLaunchExportPicker();
            case 2:
                return invokeLaunchImportPicker();
            default:
                return invokeDismissResult();
        }
    }

    private Object invokeFinishActivity() {
        return ImportExportActivity$onCreate$1.finishActivity(activity);
    }

    private Object invokeLaunchExportPicker() {
        return ImportExportActivity$onCreate$1.launchExportPicker(activity);
    }

    private Object invokeLaunchImportPicker() {
        return ImportExportActivity$onCreate$1.launchImportPicker(activity);
    }

    private Object invokeDismissResult() {
        return ImportExportActivity$onCreate$1.dismissResult(activity);
    }
}
