/*
 * Draws the smaller 22 dp close icon in the tint the caller supplies, labelled with the same
 * localised close string resource so screen readers can announce it.
 */
package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

// 分享弹窗的关闭按钮图标（22dp）
internal class ShareDialogCloseIconSmall(private val closeButtonTint: Color) {
    /**
     * Draws only the icon; any click handling has to be attached around it.
     */
    @Composable
        fun Content() {
    
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = stringResource(R.string.btn_close),
                modifier = Modifier.size(22.dp),
                tint = closeButtonTint
            )
        }
}
