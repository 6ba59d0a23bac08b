/*
 * Handles the Uri returned by an activity result for the crash export. When a Uri arrives, it
 * marks CrashActivity as exporting, shows the export_preparing status, resets progress to 0, and
 * then launches CrashActivity$handleExportFile$1 for that Uri. A null Uri, delivered when no file
 * was chosen, leaves the activity unchanged.
 */
package com.belsaren.android.footprint.crash;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.belsaren.android.footprint.R;

import i4.C_2;
import i4.N;

public final class ExportResultCallback implements ActivityResultCallback {
    public final CrashActivity activity;

    public ExportResultCallback(CrashActivity crashActivity) {
        this.activity = crashActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        Uri uri = (Uri) obj;
        int i = CrashActivity.initMarker;
        if (uri != null) {
            CrashActivity crashActivity = this.activity;
            // UI state is set before the export starts, so the screen shows the preparing state
            // and a zero progress value first.
            crashActivity.isExporting.setValue(Boolean.TRUE);
            crashActivity.setStatusText(crashActivity.getString(R.string.export_preparing));
            crashActivity.exportProgress.setValue(Float.valueOf(0.0f));
            // The scope is the activity's lifecycleScope, which AndroidX cancels when the
            // activity's lifecycle is destroyed, stopping an unfinished export with it.
            C_2.z(LifecycleOwnerKt.getLifecycleScope(crashActivity), N.c, new CrashActivity$handleExportFile$1(crashActivity, uri, null), 2);
        }
    }
}
