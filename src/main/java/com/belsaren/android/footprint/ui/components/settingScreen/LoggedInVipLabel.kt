/*
 * Draws the small pill label for a logged-in user. It shows a VIP badge when the user is VIP and
 * not expired, and a subscribe prompt otherwise, with text colour and background picked
 * separately.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R
import com.belsaren.android.footprint.model.UserModel

import kotlin.Unit
import kotlin.jvm.functions.Function2

/**
 * 已登录时的 VIP 标签 Label
 */
internal class LoggedInVipLabel(
    private val user: UserModel,
    private val isExpired: Boolean
) {

    @Composable
    operator fun invoke() {
        // For example, isVip true with isExpired true gives false, so the label falls back to the
        // subscribe string.
        val isActiveVip = user.isVip && !isExpired

        // The text colour follows isActiveVip but the background follows user.isVip alone. An
        // expired VIP therefore gets the subscribe text in white on the gold background, while a
        // non-VIP gets it on a faint translucent white.
        Text(
            text = if (isActiveVip) stringResource(R.string.label_vip)
            else stringResource(R.string.btn_subscribe_vip),
            color = if(isActiveVip) Color.Black else Color.White,
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            modifier = Modifier
                .background(
                    color = if (user.isVip)  Color(0xFFFFD700) else Color.White.copy(alpha = 0.2f),
                    shape = RoundedCornerShape(12.dp)
                )
                .padding(horizontal = 8.dp, vertical = 4.dp)
        )
    }
}
