package com.belsaren.android.footprint.ui.components.mapScreen

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.delay

/**
 * 请求焦点并显示软键盘：先延迟 100ms，再请求焦点并弹出键盘。
 *
 * @param focusRequester      引用的 FocusRequester（控制聚焦到哪个 UI 元素）
 * @param keyboardController  可为 null——为 null 时只请求焦点，不弹出键盘。
 */

suspend fun requestFocusAndShowKeyboard(
    focusRequester: FocusRequester,
    keyboardController: SoftwareKeyboardController?,
) {
    val uiSettleDelay = 100L
    // The 100 ms wait always runs first, even when keyboardController is null.
    delay(uiSettleDelay)
    focusRequester.requestFocus()
    keyboardController?.show()
}
