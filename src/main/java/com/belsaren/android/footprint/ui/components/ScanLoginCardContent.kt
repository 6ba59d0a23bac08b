/*
 * Draws the body of the scan-login card: a title row with a close button, a fixed square whose
 * content depends on the current scan status, and an instruction line below it. The status, QR
 * bitmap and error text are read from State during composition, so a change in any of them redraws
 * the card. The error, expired and cancelled states offer a button that calls startScanLogin on
 * the view model again, and the close button only forwards to onDismissRequest.
 */
package com.belsaren.android.footprint.ui.components

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.ui.viewmodels.ScanStatus
import com.belsaren.android.footprint.ui.viewmodels.WeChatScanViewModel

/**
 * The status, bitmap and error text arrive as State objects, so their values are read inside
 * invoke rather than when this object is built.
 */
internal class ScanLoginCardContent(
    private val onDismissRequest: () -> Unit,
    private val scanStatus: State<ScanStatus>,
    private val qrCodeBitmap: State<Bitmap?>,
    private val viewModel: WeChatScanViewModel,
    private val errorMessage: State<String?>
) {

    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Content is centred horizontally inside 24 dp of padding; the header Row instead spreads
        // the title and close button to opposite edges with SpaceBetween.
        Column(
            modifier = Modifier.fillMaxWidth().padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = stringResource(R.string.scan_login_title),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = Color.Black
                )
                // Closing only invokes the caller's callback; no scan state changes here.
                IconButton(onClick = onDismissRequest) {
                    Icon(
                        imageVector = Icons.Default.Close,
                        contentDescription = "Close"
                    )
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // The box stays 240 dp square in every status, so switching between the spinner, the
            // QR image and the messages does not resize the card.
            Box(
                modifier = Modifier
                    .size(240.dp)
                    .background(Color(0xFFF5F5F5), RoundedCornerShape(8.dp)),
                contentAlignment = Alignment.Center
            ) {
                // Branches follow the declaration order of ScanStatus
                when (scanStatus.value.ordinal) {
                    // Because the match is on ordinal, each branch is tied to a position: ordinals
                    // 0 and 1 share the spinner, and an ordinal of 8 or more falls to the else
                    // branch, which throws NoWhenBranchMatchedException during composition.
                    0, 1 -> {
                        CircularProgressIndicator(color = Color(0xFF00C853))
                    }
                    2 -> {
                        // The local copy allows the null check to smart-cast; while the ordinal is
                        // 2 but no bitmap has been set, the box stays an empty grey square.
                        val bitmap = qrCodeBitmap.value
                        if (bitmap != null) {
                            // asImageBitmap wraps the Android bitmap for Compose, and the 8 dp
                            // padding keeps the image off the rounded grey edge.
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = "WeChat Login QR Code",
                                modifier = Modifier.fillMaxSize().padding(8.dp)
                            )
                        }
                    }
                    // Ordinal 3 shows a scanner icon and two lines of text with no button, so the
                    // card offers no action in this state.
                    3 -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                imageVector = Icons.Default.QrCodeScanner,
                                contentDescription = "Scanned",
                                modifier = Modifier.size(64.dp),
                                tint = Color(0xFF00C853)
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Text(
                                text = stringResource(R.string.scan_status_scanned),
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                text = stringResource(R.string.scan_status_confirm_on_phone),
                                fontSize = 14.sp,
                                color = Color.Gray
                            )
                        }
                    }
                    4 -> {
                        // Ordinal 4 draws a platform checkbox drawable tinted green and has no
                        // action of its own.
                        Icon(
                            painter = painterResource(android.R.drawable.checkbox_on_background),
                            contentDescription = "Success",
                            modifier = Modifier.size(64.dp),
                            tint = Color(0xFF00C853)
                        )
                    }
                    5 -> {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            // A message from the view model is shown as is; the generic error
                            // string appears only when errorMessage is null.
                            Text(
                                text = errorMessage.value ?: stringResource(R.string.scan_status_error),
                                color = Color.Red,
                                fontSize = 14.sp,
                                textAlign = TextAlign.Center
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            // Retry calls startScanLogin, the same call ScanLoginEffect.invoke
                            // makes.
                            Button(onClick = { viewModel.startScanLogin() }) {
                                Text("Retry")
                            }
                        }
                    }
                    6 -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = stringResource(R.string.scan_status_expired),
                                color = Color.Gray
                            )
                            Spacer(modifier = Modifier.height(8.dp))
                            // Ordinals 6 and 7 recover the same way as the error state, by calling
                            // startScanLogin; they differ only in text, button label and spacer
                            // height.
                            Button(onClick = { viewModel.startScanLogin() }) {
                                Text("Refresh")
                            }
                        }
                    }
                    7 -> {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                text = stringResource(R.string.scan_status_cancel),
                                color = Color.Gray
                            )
                            Spacer(modifier = Modifier.height(16.dp))
                            Button(onClick = { viewModel.startScanLogin() }) {
                                Text("Retry")
                            }
                        }
                    }
                    else -> throw NoWhenBranchMatchedException()
                }
            }
            Spacer(modifier = Modifier.height(24.dp))
            // The instruction sits outside the status box, so it stays visible in every state.
            Text(
                text = stringResource(R.string.scan_instruction_text),
                fontSize = 14.sp,
                color = Color.Gray
            )
        }
    }
}
