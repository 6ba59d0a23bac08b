/*
 * Shows a modal picker of three record modes over a dimmed full-screen scrim. RecordModeDialog
 * builds the mode list from string resources and the user's state, then hands it and the callbacks
 * to RecordModeList. RecordModeItem renders one row whose colours and outline depend on whether it
 * is selected. Tapping the scrim calls onDismiss, while taps on the card are swallowed.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.clipRounded
import com.belsaren.android.footprint.Manager.UserManager
import com.belsaren.android.footprint.R
import theme.AppTheme

// ── 记录模式对话框 ──

@Composable
fun RecordModeDialog(
    visible: Boolean,
    currentMode: Int,
    onModeSelected: (Int) -> Unit,
    onDismiss: () -> Unit,
    onDetail: () -> Unit
) {
    // When visible is false nothing below is composed, so the scrim and card leave the tree until
    // visible turns true.
    if (!visible) return

    val themeConfig = AppTheme.ThemeProvider.current()
    val context = LocalContext.current
    val userManager = remember { UserManager.getInstance(context) }
    // isVip holds the negation of isVip2. So modes 1 and 2 get showVipTips = true only when
    // isVip2 is false, and mode 0 never does.
    val isVip = !userManager.isVip2

    val modes = listOf(
        RecordMode(
            name = stringResource(R.string.record_mode_normal),
            index = 0,
            description = stringResource(R.string.record_mode_normal_desc),
            showVipTips = false,
        ),
        RecordMode(
            name = stringResource(R.string.record_mode_high_power),
            index = 1,
            description = stringResource(R.string.record_mode_high_power_desc),
            showVipTips = isVip,
        ),
        RecordMode(
            name = stringResource(R.string.record_mode_power_saving),
            index = 2,
            description = stringResource(R.string.record_mode_power_saving_desc),
            showVipTips = isVip,
        ),
    )

    // The scrim has no ripple (indication = null). Any tap the card does not consume calls
    // onDismiss.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.4f))
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            ),
        contentAlignment = Alignment.Center
    ) {
        // The padding is 48 dp on every side. The no-op clickable consumes taps on the card, so
        // they never reach the scrim and close the dialog.
        Card(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp + 16.dp)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = {}
                ),
            shape = RoundedCornerShape(16.dp),
            colors = CardDefaults.cardColors(
                containerColor = if (themeConfig.isDark) themeConfig.darkSurface else themeConfig.surface
            ),
            elevation = CardDefaults.cardElevation(defaultElevation = 8.dp)
        ) {
            // currentMode, onModeSelected and onDismiss are forwarded unchanged. In this function,
            // onDismiss is called only from the scrim.
            RecordModeDialogContent(modes, currentMode, onModeSelected, onDismiss, themeConfig, onDetail)
        }
    }
}

// ── 模式列表项 ──

@Composable
fun RecordModeItem(
    mode: RecordMode,
    selected: Boolean,
    themeConfig: AppTheme.ThemeConfig,
    onClick: () -> Unit
) {
    val backgroundColor = if (selected) themeConfig.selectedColor else themeConfig.unselectedColor
    val borderColor = if (selected) AppTheme.ThemeColors.primary else Color.Transparent

    // An unselected row gets a 0 dp transparent border on the unselected colour. A selected row
    // gets a 1 dp primary-colour outline on the selected colour.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clipRounded(12f)
            .clickable { onClick() },
        shape = RoundedCornerShape(12.dp),
        color = backgroundColor,
        border = androidx.compose.foundation.BorderStroke(
            width = if (selected) 1.dp else 0.dp,
            color = borderColor
        )
    ) {
        RecordModeItemContent(mode, selected, themeConfig)
    }
}
