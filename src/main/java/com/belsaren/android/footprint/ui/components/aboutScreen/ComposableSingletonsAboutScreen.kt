/*
 * Supplies ready-made Compose slot content for two confirmation dialogs: one about a redirect and
 * one about deleting the account. Each top-level lambda reads its text from string resources when
 * it composes, so the shown language follows the device locale. Lambdas with a RowScope receiver
 * serve as button labels, and the plain ones serve as title and body slots. They hold no state,
 * and can be used in any order.
 */
package com.belsaren.android.footprint.ui.components.aboutScreen

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R
import theme.TitleColor
import theme.WarningColor

/**
 * The RowScope receiver lets these lambdas be passed straight in as content of Material3 buttons
 * such as TextButton, whose content runs in a RowScope.
 */
internal val redirectConfirmText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_confirm))
}

internal val redirectCancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel))
}

/**
 * Same title style as deleteAccountTitle: full TitleColor, 18sp, medium weight.
 */
internal val redirectTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_redirect_title),
        color = TitleColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Body text is TitleColor at 80% alpha and 14sp, one step below the 18sp title, so the title stays
 * dominant.
 */
internal val redirectText: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_redirect_beian),
        color = TitleColor.copy(alpha = 0.8f),
        fontSize = 14.sp,
    )
}

internal val deleteAccountConfirmText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_confirm_delete))
}

internal val deleteAccountCancelText: @Composable RowScope.() -> Unit = {
    Text(text = stringResource(R.string.btn_cancel))
}

internal val deleteAccountTitle: @Composable () -> Unit = {
    Text(
        text = stringResource(R.string.dialog_delete_account_title),
        color = TitleColor,
        fontSize = 18.sp,
        fontWeight = FontWeight.Medium,
    )
}

/**
 * Stacks three paragraphs with 8dp gaps, each a little fainter than the one before: 80% alpha,
 * then 70% alpha at 13sp.
 */
internal val deleteAccountText: @Composable () -> Unit = {
    Column {
        Text(
            text = stringResource(R.string.dialog_delete_account_msg),
            color = TitleColor.copy(alpha = 0.8f),
            fontSize = 14.sp,
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.dialog_delete_account_details),
            color = TitleColor.copy(alpha = 0.7f),
            fontSize = 13.sp,
        )
        Spacer(Modifier.height(8.dp))
        // Unlike the lines above, the closing warning uses full-strength WarningColor at medium
        // weight, so it stands out as the last thing read before confirming.
        Text(
            text = stringResource(R.string.dialog_delete_account_warning),
            color = WarningColor,
            fontSize = 14.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
