/*
 * Shows the native-pay panel: a QR code drawn from nativePayCodeUrl, two hint texts, and a
 * background poll of the payment status. The QR bitmap is remembered per URL string, so it is
 * encoded again only when that state changes. An empty URL or an encoding failure leaves it null,
 * and a white placeholder with the failure text takes its place. The poll runs in a LaunchedEffect
 * keyed on the trade number and receives the shared dialog, trade number and payment states along
 * with onBackClick.
 */
package com.belsaren.android.footprint.ui.components

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.model.PaymentState
import com.belsaren.android.footprint.spacerHeight

class VipSubscriptionScreenContent(
    private val context: Context,
    private val userManager: UserManager,
    private val onBackClick: () -> Unit,
    private val nativePayCodeUrl: MutableState<String>,
    private val nativePayOutTradeNo: MutableState<String>,
    private val showNativePayDialog: MutableState<Boolean>,
    private val paymentState: MutableState<PaymentState>
) {

    @Composable
    operator fun invoke() {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val codeUrl = nativePayCodeUrl.value

            // Keyed on codeUrl: the encoding loop below runs once per URL, not on every
            // recomposition.
            val qrBitmap = remember(codeUrl) {
                if (codeUrl.isNotEmpty()) {
                    try {
                        // A requested width and height of 0 make the writer return the smallest
                        // matrix that fits the code and its quiet zone, one pixel per module.
                        val bitMatrix = QRCodeWriter().encode(codeUrl, BarcodeFormat.QR_CODE, 0, 0)
                        val width = bitMatrix.width
                        val height = bitMatrix.height
                        val pixels = IntArray(width * height)
                        for (y in 0 until height) {
                            // Row-major layout: for a 29-wide matrix, pixel (3, 2) lands at index
                            // 2 * 29 + 3 = 61.
                            val offset = y * width
                            for (x in 0 until width) {
                                // one module per bit of the matrix
                                val isDark = bitMatrix.get(x, y)
                                // Opaque black for dark modules and opaque white otherwise, in
                                // ARGB.
                                pixels[offset + x] = if (isDark) 0xFF000000.toInt() else 0xFFFFFFFF.toInt()
                            }
                        }
                        // Stride equals width because pixels holds the rows back to back with no
                        // padding.
                        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply {
                            setPixels(pixels, 0, width, 0, 0, width, height)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    null
                }
            }

            // The 200.dp size scales the small matrix bitmap up to display size.
            if (qrBitmap != null) {
                Image(
                    bitmap = qrBitmap.asImageBitmap(),
                    contentDescription = "WeChat Pay QR Code",
                    modifier = Modifier.size(200.dp)
                )
            } else {
                Box(
                    modifier = Modifier
                        .size(200.dp)
                        .background(Color.White),
                    contentAlignment = Alignment.Center
                ) {
                    Text(stringResource(R.string.vip_native_pay_qr_failed), color = Color.Gray)
                }
            }

            spacerHeight(16f, Modifier)

            Text(
                text = stringResource(R.string.vip_native_pay_scan_hint),
                color = Color.White,
                fontSize = 14.sp
            )

            spacerHeight(8f, Modifier)

            Text(
                text = stringResource(R.string.vip_native_pay_auto_close_hint),
                color = Color.Gray,
                fontSize = 12.sp
            )

            // Keyed on the trade number: the first composition starts the poll, and a new number
            // cancels the running poll and starts one for the new order.
            LaunchedEffect(nativePayOutTradeNo.value) {
                pollNativePayStatus(
                    context,
                    userManager,
                    onBackClick,
                    showNativePayDialog,
                    nativePayOutTradeNo,
                    paymentState
                )
            }
        }
    }
}
