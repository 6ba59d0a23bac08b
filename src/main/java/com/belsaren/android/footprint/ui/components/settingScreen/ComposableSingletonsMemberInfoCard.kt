/*
 * Holds reusable Compose content for a member info card: RowScope lambdas suit row-based
 * containers such as button content, plain ones suit any slot. The two vals are ready at load; the
 * lateinit slots hold nothing until assigned.
 */
package com.belsaren.android.footprint.ui.components.settingScreen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

/**
 * Reading any lateinit slot before assignment throws UninitializedPropertyAccessException.
 */
@Suppress("ktlint")
internal lateinit var `lambda-1`: @Composable RowScope.() -> Unit

@Suppress("ktlint")
internal lateinit var `lambda-2`: @Composable RowScope.() -> Unit

@Suppress("ktlint")
internal lateinit var `lambda-3`: @Composable () -> Unit

@Suppress("ktlint")
internal lateinit var `lambda-4`: @Composable () -> Unit

@Suppress("ktlint")
internal lateinit var `lambda-5`: @Composable () -> Unit

/**
 * Small medium-weight label whose text comes from a string resource, so it follows the device
 * locale.
 */
internal val openVipButtonText: @Composable RowScope.() -> Unit = @Composable {
    Text(
        text = stringResource(R.string.btn_open_vip),
        fontSize = 11.sp,
        fontWeight = FontWeight.Medium
    )
}

internal val subscribeVipBadge: @Composable () -> Unit = @Composable {
    // Background precedes padding, so the 20%-white rounded pill also covers the 8dp by 4dp inset.
    Text(
        text = stringResource(R.string.btn_subscribe_vip),
        modifier = Modifier
            .background(
                Color.White.copy(alpha = 0.2f),
                RoundedCornerShape(12.dp)
            )
            .padding(horizontal = 8.dp, vertical = 4.dp),
        color = Color.White,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}
