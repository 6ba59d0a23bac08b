/*
 * A no-argument action used by the scan screen, in one of two modes chosen by the constructor.
 * Mode 0 sets the view model's rebind mode from the flag, logs it, and sets the shared
 * MutableState to true. Mode 1 does nothing when that state is true or the flag is set. Otherwise
 * it asks the second launcher for media-read permissions suited to the device's API level.
 */
package com.belsaren.android.footprint.ui.components;

import android.os.Build;
import android.util.Log;

import androidx.activity.compose.ManagedActivityResultLauncher;
import androidx.activity.result.ActivityResultLauncher;
import androidx.compose.runtime.MutableState;

import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class WeChatScanAction implements Function0<Unit> {
    public final int curveShape;
    public final MutableState bottom;
    /**
     * Holds a WeChatScanViewModel in mode 0 and a ManagedActivityResultLauncher in mode 1; invoke
     * casts it to match.
     */
    public final Object isInRejectRegion;
    public final boolean isTopLevel;

    /**
     * Fixes mode 0; z becomes the rebind-mode value written to the view model.
     */
    public WeChatScanAction(WeChatScanViewModel weChatScanViewModel, boolean z, MutableState mutableState) {
        this.curveShape = 0;
        this.isInRejectRegion = weChatScanViewModel;
        this.isTopLevel = z;
        this.bottom = mutableState;
    }

    /**
     * Fixes mode 1. Only the second launcher is stored and used; the first is accepted but not
     * kept.
     */
    public WeChatScanAction(boolean z, ManagedActivityResultLauncher managedActivityResultLauncher, ManagedActivityResultLauncher managedActivityResultLauncher2, MutableState mutableState) {
        this.curveShape = 1;
        this.isTopLevel = z;
        this.isInRejectRegion = managedActivityResultLauncher2;
        this.bottom = mutableState;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        switch (this.curveShape) {
            case 0:
                {
                    WeChatScanViewModel viewModel = (WeChatScanViewModel) this.isInRejectRegion;
                    // rebindMode is set before the value is logged.
                    viewModel.setRebindMode(this.isTopLevel);
                    String message = "Rebind mode set to: " + this.isTopLevel;
                    Log.d(viewModel.getLogTag(), message);
                    // Setting the state to true also makes any mode-1 action that shares this
                    // state return early without launching.
                    this.bottom.setValue(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
            default:
                // Returns early when either the shared state or the flag is true, so permissions
                // are requested only when both are false.
                if ((Boolean) this.bottom.getValue() || this.isTopLevel) {
                    return Unit.INSTANCE;
                }
                ActivityResultLauncher launcher = (ManagedActivityResultLauncher) this.isInRejectRegion;
                // On API 33 and above, the request asks for READ_MEDIA_IMAGES plus
                // ACCESS_MEDIA_LOCATION.
                if (Build.VERSION.SDK_INT >= 33) {
                    launcher.launch(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.ACCESS_MEDIA_LOCATION"});
                } else if (Build.VERSION.SDK_INT >= 29) {
                    launcher.launch(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.ACCESS_MEDIA_LOCATION"});
                } else {
                    // Below API 29, the request asks for READ_EXTERNAL_STORAGE only.
                    launcher.launch(new String[]{"android.permission.READ_EXTERNAL_STORAGE"});
                }
                return Unit.INSTANCE;
        }
    }
}
