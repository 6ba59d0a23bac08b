/*
 * Draws the label of the restore-purchases control as gray, underlined text. While the shared
 * restoring flag is true, a small gray spinner and an 8dp gap come before the label. The flag is
 * read during composition, so the view recomposes when its owner flips it, for example when
 * restorePurchases resets it to false.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.belsaren.android.footprint.R

class RestoreButtonContent(
    private val isRestoring: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        if (isRestoring.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.Gray,
                strokeWidth = 2.dp
            )
            // The gap sits inside the branch, so the idle label has no leading space.
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            text = stringResource(R.string.vip_restore_purchase),
            color = Color.Gray,
            fontSize = 14.sp,
            textDecoration = TextDecoration.Underline
        )
    }
}
