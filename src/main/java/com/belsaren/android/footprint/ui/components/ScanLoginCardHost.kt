/*
 * Wraps the scan-login content in a white Card with 16 dp outer padding, 16 dp rounded corners and
 * 8 dp elevation. It takes the same five values as ScanLoginCardContent and passes them through
 * unchanged, so the host adds only the card styling.
 */
package com.belsaren.android.footprint.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel

internal class ScanLoginCardHost(
    private val onDismissRequest: () -> Unit,
    private val scanStatus: State<ScanStatus>,
    private val qrCodeBitmap: State<Bitmap?>,
    private val viewModel: WeChatScanViewModel,
    private val errorMessage: State<String?>
) {
    @Composable
    operator fun invoke() {
        Card(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(containerColor = Color.White),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            // A new content object is built on each recomposition, and this, the Card's
            // ColumnScope, is handed to its invoke.
            ScanLoginCardContent(onDismissRequest, scanStatus, qrCodeBitmap, viewModel, errorMessage).invoke(this)
        }
    }
}
