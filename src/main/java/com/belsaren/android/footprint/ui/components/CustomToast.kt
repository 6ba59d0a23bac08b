/*
 * Fades a message in over 100 ms and out over 200 ms as visible changes. Its placement comes
 * entirely from the caller's modifier.
 */
package com.belsaren.android.footprint.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * 自定义 Toast 轻提示组件
 *
 * 用法:
 * ```
 * Box(modifier = Modifier.fillMaxSize()) {
 *     // ...页面内容...
 *     CustomToast(
 *         message = toastMessage,
 *         visible = toastVisible,
 *         modifier = Modifier
 *             .align(Alignment.TopCenter)
 *             .statusBarsPadding()
 *             .padding(top = 100.dp),
 *     )
 * }
 * ```
 */
@Composable
fun CustomToast(
    message: String,
    visible: Boolean,
    modifier: Modifier
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(100)),
        exit = fadeOut(tween(200))
    ) {
        // The content stays composed while it fades out and is removed only after the exit
        // animation ends.
        CustomToastContent(message)
    }
}
