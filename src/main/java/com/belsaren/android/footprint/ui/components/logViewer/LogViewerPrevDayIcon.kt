/*
 * Draws the back-arrow icon for the log viewer's previous-day control, tinted from the shared
 * theme colors.
 */
package com.belsaren.android.footprint.ui.components.logViewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.belsaren.android.footprint.R

import theme.ThemeColors

/**
 * 日志查看器的前一天图标
 */
@Composable
internal fun LogViewerPrevDayIcon() {
    // The arrow is auto-mirrored, so it flips in right-to-left layouts, and its description is a
    // localized string resource.
    Icon(
        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
        contentDescription = stringResource(R.string.log_prev_day),
        tint = ThemeColors.iconTint
    )
}
