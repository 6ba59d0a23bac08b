/*
 * Picks one of three scan-login actions on a WeChatScanViewModel by mode: refresh the QR code,
 * cancel the login, or retry the scan. The helper's result is returned as is.
 */
package com.belsaren.android.footprint.ui.components;

import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel;

import kotlin.jvm.functions.Function0;

public final class ScanLoginAction implements Function0 {
    public final int mode;
    public final WeChatScanViewModel viewModel;

    public ScanLoginAction(WeChatScanViewModel weChatScanViewModel, int i) {
        this.mode = i;
        this.viewModel = weChatScanViewModel;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Only 0 and 1 select specific actions; every other value retries the scan.
        switch (this.mode) {
            case 0:
                return ScanLoginDialogKt$ScanLoginDialog$4$1.refreshQrCode(this.viewModel);
            case 1:
                return ScanLoginDialogKt$ScanLoginDialog$4$1.cancelLogin(this.viewModel);
            default:
                return ScanLoginDialogKt$ScanLoginDialog$4$1.retryScan(this.viewModel);
        }
    }
}
