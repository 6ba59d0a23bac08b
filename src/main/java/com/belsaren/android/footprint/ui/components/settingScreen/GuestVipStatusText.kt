/*
 * Shows one bold white line telling a guest whether VIP is active, choosing the active-status
 * string when isGuestVip is true and the inactive hint string otherwise.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

import kotlin.Unit
import kotlin.jvm.functions.Function2

internal class GuestVipStatusText(
    private val isGuestVip: Boolean
) {

    @Composable
    operator fun invoke() {
        // maxLines = 1 keeps either string on a single line, so longer text is cut instead of
        // wrapping.
        Text(
            text = if (isGuestVip) stringResource(R.string.vip_status_active)
            else stringResource(R.string.vip_status_inactive_hint),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1
        )
    }
}
