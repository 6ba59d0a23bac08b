/*
 * Maps a mode number to one of four PhotoImportActivity actions: close the activity, export
 * photos, pick an import file, or dismiss the result dialog. The helper's result is returned
 * unchanged.
 */
package com.belsaren.android.footprint.ui.components;

import kotlin.jvm.functions.Function0;

public final class PhotoImportOnCreateAction implements Function0 {
    public final int mode;
    public final PhotoImportActivity activity;

    public PhotoImportOnCreateAction(PhotoImportActivity photoImportActivity, int i) {
        this.mode = i;
        this.activity = photoImportActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Modes 0 to 2 select fixed actions, and every other value, negatives included, falls
        // through to dismissResultDialog.
        switch (this.mode) {
            case 0:
                return PhotoImportActivity$onCreate$1$1.closeActivity(this.activity);
            case 1:
                return PhotoImportActivity$onCreate$1$1.exportPhotos(this.activity);
            case 2:
                return PhotoImportActivity$onCreate$1$1.pickImportFile(this.activity);
            default:
                return PhotoImportActivity$onCreate$1$1.dismissResultDialog(this.activity);
        }
    }
}
