/*
 * Calls its content directly, adding no layout, padding or styling.
 */
package com.belsaren.android.footprint.ui.components.labScreen

import androidx.compose.runtime.Composable

/**
 * 卡片内容包装器
 */
@Composable
internal fun SettingsCardContent(content: @Composable () -> Unit) {
    content()
}
