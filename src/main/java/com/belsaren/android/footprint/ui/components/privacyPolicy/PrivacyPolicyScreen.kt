/*
 * Fills the screen with the theme background and passes the theme, a remembered scroll state and
 * the agree and deny callbacks unchanged to PrivacyPolicyScreenContent, which draws inside this
 * box.
 */
package com.belsaren.android.footprint.ui.components.privacyPolicy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import theme.ThemeProvider

@Composable
fun privacyPolicyScreen(
    onAgree: () -> Unit,
    onDeny: () -> Unit
) {
    val theme = ThemeProvider.current()

    // Remembered here, so the scroll position survives recomposition of the content.
    val scrollState = rememberScrollState()
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(theme.background),
    ) {
        PrivacyPolicyScreenContent(theme, scrollState, onAgree, onDeny).invoke(this)
    }
}
