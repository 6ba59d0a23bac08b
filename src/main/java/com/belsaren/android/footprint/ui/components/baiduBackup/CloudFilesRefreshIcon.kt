/*
 * Draws a refresh control as one of two visuals picked by a Boolean fixed when the instance is
 * built: a white 18 dp spinner while loading, or a light gray refresh icon otherwise.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.belsaren.android.footprint.R

/** 刷新图标：加载中显示 loading，否则显示刷新图标。 */
internal class CloudFilesRefreshIcon(
    private val isLoading: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The flag is an immutable field, so switching between the two visuals needs a new
        // instance built with the updated value.
        if (isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Icon(
                imageVector = Icons.Default.Refresh,
                contentDescription = stringResource(R.string.baidu_file_refresh),
                tint = Color.LightGray,
            )
        }
    }
}
