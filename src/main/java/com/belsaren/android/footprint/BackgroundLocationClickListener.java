/*
 * Requests the background-location permission through the activity's launcher on a dialog click.
 * which is ignored, so every button this listener is attached to does the same thing.
 */
package com.belsaren.android.footprint;

import android.content.DialogInterface;

public final class BackgroundLocationClickListener implements DialogInterface.OnClickListener {
    public final BaseMapActivity activity;

    public BackgroundLocationClickListener(BaseMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.backgroundPermissionLauncher.launch("android.permission.ACCESS_BACKGROUND_LOCATION");
    }
}
