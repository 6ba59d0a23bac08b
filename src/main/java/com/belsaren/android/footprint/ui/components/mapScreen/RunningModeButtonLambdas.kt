/*
 * Defines one reusable composable lambda that draws a white, medium-weight 13sp Text. It is stored
 * as a value so callers can pass it to a slot parameter without declaring a new function.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.padding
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
 * This lambda takes no receiver scope. The text comes from a string resource, resolved at
 * composition for the current locale. Padding is 10dp at the start and 8dp on the other sides.
 */
internal val runningModeLambda1: @Composable () -> Unit = {
    Text(
        text = stringResource(id = R.string.running_mode),
        modifier = Modifier
            .padding(
                start = 10.dp,
                top = 8.dp,
                end = 8.dp,
                bottom = 8.dp
            ),
        color = Color.White,
        fontSize = 13.sp,
        fontWeight = FontWeight.Medium
    )
}
