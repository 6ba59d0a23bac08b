/*
 * Forwards text messages to DropdownAlert.show, either in its default style or with a fixed red
 * background and white text.
 */
package com.belsaren.android.footprint.Manager

import androidx.compose.ui.graphics.Color
import com.belsaren.android.footprint.ui.components.DropdownAlert

object ToastUtils {
    /**
     * 显示简单提示消息
     *
     * @param message 要显示的消息内容
     */
    fun showMessage(message: String) {
        // Only the message is passed, so every other alert setting keeps its default value.
        DropdownAlert.show(
            message = message
        )
    }



    /**
     * 以红色背景、白色文字显示提示消息
     */
    fun showColoredMessage(message: String) {
        DropdownAlert.show(
            backgroundColor = Color(0xFFD92D34),
            textColor = Color.White,
            message = message
        )
    }
}
