/*
 * Holds ready-made Compose content lambdas (text labels, icon-plus-label rows and a delete icon)
 * that callers pass into button, dialog and text-field slots. Labels come from string resources,
 * except the two fixed literals for confirm and cancel. Each entry is a var, so any caller can
 * reassign one before composition and change what later readers render. The object keeps no other
 * state.
 */
package com.belsaren.android.footprint.ui.components.baiduBackup

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.VpnKey
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.belsaren.android.footprint.R

object ComposableSingletons {
    /**
     * The RowScope receiver lets this lambda fill Row-based slots such as a Button's content
     * parameter.
     */
    internal var confirmText: @Composable (RowScope.() -> Unit) = {
        Text("确定", color = Color.White)
    }

    internal var cancelText: @Composable (RowScope.() -> Unit) = {
        Text("取消", color = Color.Gray)
    }

    internal var tokenDialogTitle: @Composable () -> Unit = {
        Text(stringResource(R.string.baidu_token_dialog_title), color = Color.White)
    }

    internal var tokenPlaceholder: @Composable () -> Unit = {
        Text(stringResource(R.string.baidu_token_placeholder), color = Color.Gray)
    }

    internal var switchAccountButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.baidu_btn_switch_account), color = Color.White, fontSize = 13.sp)
    }

    internal var logoutButtonContent: @Composable (RowScope.() -> Unit) = {
        Text(stringResource(R.string.baidu_btn_logout), fontSize = 13.sp)
    }

    /**
     * The icon's null contentDescription makes it decorative for accessibility, so the label that
     * follows carries the meaning. The 8 dp spacer separates icon and text inside the row.
     */
    internal var webLoginButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Default.Cloud, contentDescription = null, tint = Color.White)
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.baidu_btn_web_login), color = Color.White)
    }

    /**
     * Icon and text share one LightGray tint, which sets this row apart from the white web-login
     * row.
     */
    internal var tokenLoginButtonContent: @Composable (RowScope.() -> Unit) = {
        Icon(imageVector = Icons.Default.VpnKey, contentDescription = null, tint = Color.LightGray)
        Spacer(modifier = Modifier.width(8.dp))
        Text(stringResource(R.string.baidu_btn_token_login), color = Color.LightGray)
    }

    /**
     * A standalone icon with no text beside it, so it needs its own contentDescription.
     */
    internal var deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Delete,
            contentDescription = "删除",
            tint = Color(0xFFFF5252)
        )
    }
}
