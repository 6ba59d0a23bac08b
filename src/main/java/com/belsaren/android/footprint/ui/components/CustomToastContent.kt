/*
 * Holds a toast message and draws it as a Compose extension on AnimatedVisibilityScope, so Content
 * can only run inside an AnimatedVisibility block that supplies that scope. The text is white on a
 * rounded, 70 percent opaque black box with padding. No animation members of the scope are used
 * here, so entering and leaving transitions come entirely from the caller's AnimatedVisibility.
 */
package com.belsaren.android.footprint.ui.components

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// 定义自定义 Toast 内容
class CustomToastContent(private val message: String) {
    /**
     * Content is a member extension, so a caller needs both a CustomToastContent instance in scope
     * (for example through with) and the AnimatedVisibilityScope receiver to call it.
     */
    @SuppressLint("SuspiciousIndentation")
    @androidx.compose.runtime.Composable
    fun AnimatedVisibilityScope.Content() {
            // 1. 最外层容器，负责圆角、背景色和内边距
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp)) // 圆角边框
                    .background(Color.Black.copy(alpha = 0.7f)) // 半透明黑色背景
                    .padding(horizontal = 12.dp, vertical = 8.dp), // 内边距
                contentAlignment = Alignment.TopStart // 左上角对齐
            ) {
                // 2. 文本组件，仅负责显示文字
                Text(
                    text = message,
                    color = Color.White, // 白色文字
                    fontSize = 14.sp, // 字体大小
                    fontWeight = FontWeight.Medium // 中等字重
                )
            }
        }
}
