package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.DisposableEffectResult
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel

class ScanLoginDisposable(private val viewModel: WeChatScanViewModel) : DisposableEffectResult {
    // Stops the pending QR authorization and resets the status unless the login succeeded.
    override fun dispose() {
        // The null-safe calls skip authorization teardown when diffDevAuth is null; the status
        // check below still runs.
        viewModel.diffDevAuth?.stopAuth()
        viewModel.diffDevAuth?.removeAllListeners()
        viewModel.diffDevAuth?.detach()
        val status = viewModel._status
        if (status.value != ScanStatus.Success) {
            status.value = ScanStatus.Initial
        }
    }
}
