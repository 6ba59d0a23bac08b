/*
 * Starts the scan login by calling startScanLogin on the view model each time this suspend
 * function is invoked.
 */
package com.belsaren.android.footprint.ui.components

import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel
import kotlinx.coroutines.CoroutineScope

internal class ScanLoginEffect(
    private val viewModel: WeChatScanViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.startScanLogin()
    }
}
