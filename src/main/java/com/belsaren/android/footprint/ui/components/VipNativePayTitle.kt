/*
 * Shows the native-pay title as a bold line of localized text, centered across the full width.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.belsaren.android.footprint.R

@Composable
fun VipNativePayTitle() {
    // fillMaxWidth is needed for TextAlign.Center to work, since a Text that only wraps its
    // content has no spare room to center in.
    Text(
        text = stringResource(R.string.vip_native_pay_title),
                    modifier = Modifier.fillMaxWidth(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
    )
}
