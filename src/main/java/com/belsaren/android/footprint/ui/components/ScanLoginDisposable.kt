package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.DisposableEffectResult
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel

class ScanLoginDisposable(private val viewModel: WeChatScanViewModel) : DisposableEffectResult {
    // Stops the pending QR authorization and resets the status unless the login succeeded.
    override fun dispose() {
        // The null-safe calls skip authorization teardown when diffDevOAuth is null; the status
        // check below still runs.
        viewModel.diffDevOAuth?.stopAuth()
        viewModel.diffDevOAuth?.removeAllListeners()
        viewModel.diffDevOAuth?.detach()
        val status = viewModel.status
        if (status.value != ScanStatus.Success) {
            status.value = ScanStatus.Initial
        }
    }
}
