/*
 * Receives a Uri from an activity result for a PhotoImportActivity. When the Uri is non-null it
 * marks the activity busy and hands an export or import job for that Uri to i4.C_2.z, together
 * with the activity's lifecycle scope and i4.N.c. A null Uri leaves every state untouched.
 */
package com.belsaren.android.footprint.ui.components;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.LifecycleOwnerKt;

import com.belsaren.android.footprint.R;

public final class PhotoActivityResultHandler implements ActivityResultCallback {
    // 0 = export target picked, otherwise import source picked
    public final int mode;
    public final PhotoImportActivity activity;

    public PhotoActivityResultHandler(PhotoImportActivity photoImportActivity, int i) {
        this.mode = i;
        this.activity = photoImportActivity;
    }

    @Override // androidx.activity.result.ActivityResultCallback
    public final void onActivityResult(Object obj) {
        // The result must be a Uri or null; any other type fails this cast.
        Uri uri = (Uri) obj;
        switch (this.mode) {
            case 0:
                PhotoImportActivity photoImportActivity = this.activity;
                int i = PhotoImportActivity.PLACEHOLDER;
                if (uri != null) {
                    // exporting is set on the calling thread before the export job is even
                    // constructed.
                    photoImportActivity.exporting.setValue(Boolean.TRUE);
                    i4.C_2.z(LifecycleOwnerKt.getLifecycleScope(photoImportActivity), i4.N.c, new PhotoImportActivity$handleExportPhotoFile$1(photoImportActivity, uri, null), 2);
                    return;
                }
                return;
            default:
                PhotoImportActivity photoImportActivity2 = this.activity;
                int i2 = PhotoImportActivity.PLACEHOLDER;
                if (uri != null) {
                    // Import also resets the progress text and sets progress to 0, replacing any
                    // values left from an earlier run, before the job is handed over.
                    photoImportActivity2.importing.setValue(Boolean.TRUE);
                    photoImportActivity2.progressText.setValue(photoImportActivity2.getString(R.string.import_reading_file));
                    photoImportActivity2.progress.setValue(Float.valueOf(0.0f));
                    i4.C_2.z(LifecycleOwnerKt.getLifecycleScope(photoImportActivity2), i4.N.c, new PhotoImportActivity$handleImportPhotoFile$1(photoImportActivity2, uri, null), 2);
                    return;
                }
                return;
        }
    }
}
