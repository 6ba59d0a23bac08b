/*
 * Top-level composable lambdas that draw the gray field labels and placeholders of the WebDAV
 * backup form, plus the refresh button text in the theme's secondary color. Each value is created
 * once and shared by every caller. The texts are resolved from string resources during
 * composition, so they follow the current locale, except the refresh label, which is a fixed
 * literal.
 */
package com.belsaren.android.footprint.ui.components.webdavBackup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import com.belsaren.android.footprint.R
import theme.ThemeColors

// Labels and placeholders of the WebDAV backup form fields
internal val lambda_1: @Composable () -> Unit = {
    Text(stringResource(R.string.backup_server_url), color = Color.Gray)
}

/**
 * Gray label for the server username field.
 */
internal val lambda_2: @Composable () -> Unit = {
    Text(stringResource(R.string.backup_server_username), color = Color.Gray)
}

/**
 * Username placeholder, in the same gray as the labels.
 */
internal val lambda_3: @Composable () -> Unit = {
    Text(stringResource(R.string.backup_username_placeholder), color = Color.Gray)
}

/**
 * Gray label for the server password field.
 */
internal val lambda_4: @Composable () -> Unit = {
    Text(stringResource(R.string.backup_server_password), color = Color.Gray)
}

/**
 * Password placeholder, matching the username placeholder's style.
 */
internal val lambda_5: @Composable () -> Unit = {
    Text(stringResource(R.string.backup_password_placeholder), color = Color.Gray)
}

// Content of the refresh text button
internal val lambda_6: @Composable RowScope.() -> Unit = {
    Text("刷新", color = ThemeColors.textSecondary)
}
