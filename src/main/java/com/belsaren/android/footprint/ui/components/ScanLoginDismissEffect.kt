/*
 * Calls onDismissRequest only if the status read when it runs is Success; it reads the status once
 * and does not keep watching it.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.runtime.State
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import kotlinx.coroutines.CoroutineScope

internal class ScanLoginDismissEffect(
    private val onDismissRequest: () -> Unit,
    private val scanStatus: State<ScanStatus>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (scanStatus.value == ScanStatus.Success) {
            onDismissRequest.invoke()
        }
    }
}
